package text2barcode.modules.http;

import java.util.ArrayList;
import java.util.List;

public class HttpRoutes {
    final List<Resource> resources = new ArrayList<Resource>();

    public Resource getResource(String uri) {
        for (int i = 0; i < resources.size(); i++) {
            Resource resource = resources.get(i);
            if (resource.uri.equals(uri)) {
                return resource;
            }
        }
        return null;
    }

    public void addAll(List<Resource> resources) {
        this.resources.addAll(resources);
    }

    public void addAll(HttpRoutes routes) {
        this.addAll(routes.resources);
    }

    public Resource add(String method, String path, Handle handle) {
        Resource resource = getResource(path);
        if (resource == null) {
            resource = new Resource(path);
            resources.add(resource);
        }
        resource.methods.add(new HttpMethod(method, handle));
        return resource;
    }

    public <V> Resource add(String method, String path, Class<V> controller, String func) {
        return add(method, path, new Controller<V>(controller, func));
    }

    public final static class Resource {
        public final String uri;
        public final List<HttpMethod> methods;

        public Resource(String uri, List<HttpMethod> methods) {
            this.uri = uri;
            this.methods = methods;
        }

        public Resource(String uri) {
            this(uri, new ArrayList<HttpMethod>());
        }

        public HttpMethod getMethod(String type) {
            for (int i = 0; i < methods.size(); i++) {
                HttpMethod method = methods.get(i);
                if (method.type.equalsIgnoreCase(type)) {
                    return method;
                }
            }
            return null;
        }

    }
}
