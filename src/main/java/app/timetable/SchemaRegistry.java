/*
 * Keeps one parsed AdjustmentSchema per kind. Each schema is read from the text of
 * "schemas/<kind>" in ResourceCache and converted with JsonConverter. Every getSchema call
 * compares the cache's manifest version with the version the map was filled under, and empties the
 * map when they differ, so schemas are parsed again after the bundle changes.
 */
package app.timetable;

import java.util.HashMap;
import java.util.Map;

/**
 * The adjustment schemas of the resource bundle ("schemas/<kind>.json", e.g. kind "hst" for the
 * departure monitor), parsed once per bundle version.
 */
public class SchemaRegistry {

    private static final SchemaRegistry INSTANCE = new SchemaRegistry();

    private final Map<String, AdjustmentSchema> schemas = new HashMap<>();
    private String version;

    public static SchemaRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so the version check, the lookup and the map update of concurrent callers do
     * not interleave on the shared map and version.
     */
    public final synchronized AdjustmentSchema getSchema(String kind) throws SchemaNotFoundException {
        ResourceCache resources = ResourceCache.getInstance();
        String bundleVersion = resources.getManifestVersion();
        // Null-safe comparison: a change from a null version or to a null version also counts as a
        // new bundle and clears the map.
        if (bundleVersion == null ? version != null : !bundleVersion.equals(version)) {
            schemas.clear();
            version = bundleVersion;
        }
        AdjustmentSchema schema = schemas.get(kind);
        if (schema == null) {
            try {
                schema = JsonConverter.getConverter().fromJson(resources.getText("schemas/" + kind), AdjustmentSchema.class);
            } catch (ResourceException | RuntimeException e) {
                // A read failure and any runtime error from the converter both surface as
                // SchemaNotFoundException, with the cause attached.
                throw new SchemaNotFoundException(kind, e);
            }
            // A null result is reported as missing and is not put in the map, so a later call
            // tries to read it again.
            if (schema == null) {
                throw new SchemaNotFoundException(kind, null);
            }
            schemas.put(kind, schema);
        }
        return schema;
    }

    /**
     * Like getSchema, but null when there is none.
     */
    public final AdjustmentSchema findSchema(String kind) {
        try {
            return getSchema(kind);
        } catch (SchemaNotFoundException e) {
            return null;
        }
    }
}
