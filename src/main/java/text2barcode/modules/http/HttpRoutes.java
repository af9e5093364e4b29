/*
 * Keeps a route table in which each Resource pairs an exact URI with the handlers registered for
 * it by HTTP method. add reuses an existing Resource for the same path and appends the method.
 * Registering GET and POST on /print therefore gives one Resource with two entries.
 */
package text2barcode.modules.http;

import java.util.ArrayList;
import java.util.List;

public class HttpRoutes {
    final List<Resource> resources;

    public HttpRoutes() {
        this.resources = new ArrayList<>();
    }

    /**
     * Linear, case-sensitive exact match where the first resource with the URI wins, so a
     * duplicate URI appended by addAll is never found.
     */
    public Resource getResource(String uri) {
        for(int i = 0; i < this.resources.size(); i++) {
            Resource resource = this.resources.get(i);
            if(resource.uri.equals(uri)) return resource;
        }
        return null;
    }

    public void addAll(List<Resource> resources) {
        this.resources.addAll(resources);
    }

    public void addAll(HttpRoutes routes) {
        addAll(routes.resources);
    }

    public Resource add(String method, String path, Handle handle) {
        Resource resource = getResource(path);
        if(resource == null) {
            resource = new Resource(path);
            this.resources.add(resource);
        }
        // Registering the same method twice keeps both entries, but getMethod returns the earlier
        // one.
        resource.methods.add(new HttpMethod(method, handle));
        return resource;
    }

    public <V> Resource add(String method, String path, Class<V> controller, String func) {
        return add(method, path, new Controller<V>(controller, func));
    }

    public static final class Resource {
        public final String uri;
        public final List<HttpMethod> methods;

        public Resource(String uri, List<HttpMethod> methods) {
            this.uri = uri;
            this.methods = methods;
        }

        public Resource(String uri) {
            this(uri, new ArrayList<>());
        }

        public HttpMethod getMethod(String type) {
            for(int i = 0; i < this.methods.size(); i++) {
                HttpMethod method = this.methods.get(i);
                // Method names are compared ignoring case, so get matches a handler registered as
                // GET.
                if(method.type.equalsIgnoreCase(type)) return method;
            }
            return null;
        }
    }
}
