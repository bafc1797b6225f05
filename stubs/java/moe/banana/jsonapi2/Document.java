// Stand-in for moshi-jsonapi's Document (not served): the resources of one JSON:API document.
package moe.banana.jsonapi2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Document {
    private final List<Resource> data = new ArrayList<>();
    private final Map<String, Resource> all = new HashMap<>();

    public Document() {
    }

    public Document(Resource data) {
        this.data.add(data);
    }

    public List<Resource> getData() {
        return data;
    }

    void add(Resource resource, boolean isData) {
        resource.document = this;
        if (isData) data.add(resource);
        all.put(resource.type + ":" + resource.id, resource);
    }

    /** Looks a resource up among the data and the included resources. */
    Resource find(String type, String id) {
        return all.get(type + ":" + id);
    }
}
