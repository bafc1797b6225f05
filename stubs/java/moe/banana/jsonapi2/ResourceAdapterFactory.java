// Stand-in for moshi-jsonapi's ResourceAdapterFactory (not served): reads and writes JSON:API
// documents for the registered Resource classes. Every non-static, non-transient field below
// Resource binds to the attribute (or, for HasOne and HasMany, the relationship) its @Json names.
package moe.banana.jsonapi2;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ResourceAdapterFactory implements JsonAdapter.Factory {
    private final Map<String, Class<? extends Resource>> types;

    private ResourceAdapterFactory(Map<String, Class<? extends Resource>> types) {
        this.types = types;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<String, Class<? extends Resource>> types = new HashMap<>();

        public Builder add(Class<? extends Resource> type) {
            types.put(type.getAnnotation(JsonApi.class).type(), type);
            return this;
        }

        public ResourceAdapterFactory build() {
            return new ResourceAdapterFactory(types);
        }
    }

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        // Only Document gets an adapter from this stub; the library's factory also answers for
        // Resource subclasses, HasOne, HasMany and JsonBuffer.
        return type == Document.class && annotations.isEmpty() ? new DocumentAdapter(moshi) : null;
    }

    private final class DocumentAdapter extends JsonAdapter<Document> {
        private final Moshi moshi;
        private final JsonAdapter<Object> json;

        DocumentAdapter(Moshi moshi) {
            this.moshi = moshi;
            this.json = moshi.adapter(Object.class);
        }

        @Override
        public Document fromJson(JsonReader reader) throws IOException {
            Map<?, ?> root = (Map<?, ?>) reader.readJsonValue();
            Document document = new Document();
            Object data = root.get("data");
            for (Object item : data instanceof List ? (List<?>) data : Collections.singletonList(data)) {
                Resource resource = read(item);
                if (resource != null) document.add(resource, true);
            }
            Object included = root.get("included");
            for (Object item : included instanceof List ? (List<?>) included : Collections.emptyList()) {
                Resource resource = read(item);
                if (resource != null) document.add(resource, false);
            }
            return document;
        }

        /** Writes a document with its first data resource. */
        @Override
        public void toJson(JsonWriter writer, Document document) throws IOException {
            json.toJson(writer, Collections.singletonMap("data", write(document.getData().get(0))));
        }

        private Resource read(Object item) throws IOException {
            if (!(item instanceof Map)) return null;
            Map<?, ?> object = (Map<?, ?>) item;
            String type = (String) object.get("type");
            Class<? extends Resource> cls = types.containsKey(type) ? types.get(type) : types.get("default");
            if (cls == null) return null;
            try {
                Constructor<? extends Resource> constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
                Resource resource = constructor.newInstance();
                resource.type = type;
                resource.id = (String) object.get("id");
                if (object.get("meta") != null) resource.meta = new JsonBuffer(json.toJson(object.get("meta")));
                Map<?, ?> attributes = map(object.get("attributes")), relationships = map(object.get("relationships"));
                for (Field field : fields(cls)) {
                    String name = name(field);
                    if (field.getType() == HasOne.class || field.getType() == HasMany.class) {
                        Map<?, ?> relationship = map(relationships.get(name));
                        if (relationship.containsKey("data")) field.set(resource, link(field.getType(), relationship.get("data")));
                    } else if (attributes.get(name) != null) {
                        field.set(resource, moshi.adapter(field.getGenericType()).fromJsonValue(attributes.get(name)));
                    }
                }
                return resource;
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IOException("Cannot read " + type, e);
            }
        }

        private Object link(Class<?> kind, Object data) {
            if (kind == HasOne.class) {
                Map<?, ?> linkage = map(data);
                return new HasOne<>((String) linkage.get("type"), (String) linkage.get("id"));
            }
            HasMany<Resource> many = new HasMany<>();
            for (Object linkage : data instanceof List ? (List<?>) data : Collections.emptyList()) {
                many.links.add((HasOne<Resource>) link(HasOne.class, linkage));
            }
            return many;
        }

        private Map<String, Object> write(Resource resource) throws IOException {
            Map<String, Object> object = new LinkedHashMap<>(), attributes = new LinkedHashMap<>(), relationships = new LinkedHashMap<>();
            object.put("type", resource.getType());
            if (resource.id != null) object.put("id", resource.id);
            try {
                for (Field field : fields(resource.getClass())) {
                    Object value = field.get(resource);
                    if (value instanceof HasOne) {
                        relationships.put(name(field), Collections.singletonMap("data", linkage((HasOne<?>) value)));
                    } else if (value instanceof HasMany) {
                        List<Object> linkages = new ArrayList<>();
                        for (HasOne<?> link : ((HasMany<?>) value).links) linkages.add(linkage(link));
                        relationships.put(name(field), Collections.singletonMap("data", linkages));
                    } else if (value != null) {
                        attributes.put(name(field), moshi.adapter(field.getGenericType()).toJsonValue(value));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IOException(e);
            }
            object.put("attributes", attributes);
            if (!relationships.isEmpty()) object.put("relationships", relationships);
            return object;
        }

        private Map<String, Object> linkage(HasOne<?> link) {
            if (link.type == null) return null;
            Map<String, Object> linkage = new LinkedHashMap<>();
            linkage.put("type", link.type);
            linkage.put("id", link.id);
            return linkage;
        }
    }

    private static Map<?, ?> map(Object value) {
        return value instanceof Map ? (Map<?, ?>) value : Collections.emptyMap();
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != Resource.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isSynthetic() || (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String name(Field field) {
        Json json = field.getAnnotation(Json.class);
        return json == null ? field.getName() : json.name();
    }
}
