/*
 * Stores every object of one model type as a single list in one JSON file, and answers queries
 * from a lazily loaded in-memory copy of it. readObjects parses the file once and marks the cache
 * valid. save, delete and deleteAll all finish through writeObjects, which rewrites the whole file
 * and invalidates the cache, so the next read reparses it. Records are matched by uuid: save
 * replaces the matching entry or appends a new one. Lookups return elements of the cached list
 * itself, while all returns a copy of the list.
 */
package zaldetra.db;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import zaldetra.utils.FileManager;

public class JsonDao<T extends JsonModel> {

    final private Class<T> targetClass;
    final private String fileDB;
    final private JsonMapper mapper;
    /**
     * Resolved from fileDB on first use by getFile and reused afterwards.
     */
    private File fileCache;
    private List<T> objectsCache;
    /**
     * False before the first read and again after each write; while it is true, readObjects does
     * not touch the disk.
     */
    private boolean isCacheValid;

    public JsonDao(
            Class<T> targetClass,
            String fileDB,
            JsonMapper mapper) {
        this.isCacheValid = false;
        this.targetClass = targetClass;
        this.fileDB = fileDB;
        this.mapper = mapper;
    }

    private File getFile() {
        if (this.fileCache == null) {
            this.fileCache = FileManager.file(this.fileDB);
        }
        return this.fileCache;
    }

    private List<T> readObjects() throws Exception {
        if (!this.isCacheValid) {
            File file = getFile();
            if (file.exists()) {
                // An absent file yields an empty list instead of an error.
                this.objectsCache = this.mapper.readList(file, this.targetClass);
            } else {
                this.objectsCache = new ArrayList<>();
            }
            this.isCacheValid = true;
        }
        return this.objectsCache;
    }

    public void writeObjects(List<T> list) throws Exception {
        this.mapper.writeObject(getFile(), list);
        // The cache is dropped rather than kept, so the next read reflects what the mapper
        // actually wrote.
        this.isCacheValid = false;
    }

    public List<T> all() throws Exception {
        // The copy lets callers add or remove entries without changing the cache, but its elements
        // are the same objects.
        return new ArrayList<>(readObjects());
    }

    public int count() throws Exception {
        return readObjects().size();
    }

    private int indexOf(String uuid) throws Exception {
        List<T> list = readObjects();
        for (int i = 0; i < list.size(); i++) {
            // Objects.equals lets a null uuid match a stored null uuid.
            if (Objects.equals(list.get(i).uuid, uuid)) {
                return i;
            }
        }
        return -1;
    }

    public T find(String uuid) throws Exception {
        return readObjects().stream()
                .filter(obj -> Objects.equals(obj.uuid, uuid))
                .findFirst()
                .orElse(null);
    }

    public T find(Predicate<T> predicate) throws Exception {
        return readObjects().stream()
                .filter(predicate)
                .findFirst()
                .orElse(null);
    }

    public T firstOr(T def) throws Exception {
        List<T> list = readObjects();
        return list.isEmpty() ? def : list.get(0);
    }

    public T first() throws Exception {
        return firstOr(null);
    }

    public void save(T model) throws Exception {
        List<T> list = readObjects();
        // indexOf works on the same cached list, so the index is valid for list. For example, with
        // stored uuids [a, b], saving b replaces position 1 and saving c appends at position 2.
        int index = indexOf(model.uuid);
        if (index == -1) {
            list.add(model);
        } else {
            list.set(index, model);
        }
        writeObjects(list);
    }

    /**
     * Each element is saved on its own, so the file is rewritten and reloaded once per element.
     */
    public void save(Iterable<T> model) throws Exception {
        for (T it : model) {
            save(it);
        }
    }

    public boolean delete(String uuid) throws Exception {
        List<T> list = readObjects();
        int index = indexOf(uuid);
        if (index != -1) {
            list.remove(index);
            writeObjects(list);
            return true;
        }
        return false;
    }

    public boolean delete(T model) throws Exception {
        return delete(model.uuid);
    }

    /**
     * Returns false without writing when the file is absent or holds no objects. Otherwise it
     * clears the cached list in place and writes that empty list.
     */
    public boolean deleteAll() throws Exception {
        File file = getFile();
        if (file.exists()) {
            List<T> list = readObjects();
            if (!list.isEmpty()) {
                objectsCache.clear();
                writeObjects(objectsCache);
                return true;
            }
        }
        return false;
    }

}
