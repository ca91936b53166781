/*
 * Stand-in for the app's backend, written for this project: it replaces the real server, which
 * cannot be had here. This file holds the catalogues (medicaments with categories and units, lab
 * analyses with types and parameters, measurement parameters and categories, other-examination
 * categories, the shop's products and the system configuration). They load from the plain data
 * file backend-data.json; medicaments, measurement categories and parameters that users create
 * are added to them at run time.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogues, read-only except for the user-made entries. Every entry carries the version at
 * which it last changed, so that the delta replies ("since unixtime N") can be built.
 */
final class Catalogue {

    /** A catalogue entry: its definition from the data file (or built at run time), version, owner. */
    static final class Entry {
        final JsonObject def;
        long version;
        final Long ownerId;

        Entry(JsonObject def, long version, Long ownerId) {
            this.def = def;
            this.version = version;
            this.ownerId = ownerId;
        }

        long id() {
            return def.get("id").getAsLong();
        }

        boolean visibleTo(Long userId) {
            return ownerId == null || ownerId.equals(userId);
        }
    }

    private final List<String> languages = new ArrayList<>();
    private final JsonObject systemConfiguration;
    private final long defaultMedicamentCategoryId;

    final Map<Long, Entry> medCategories = new LinkedHashMap<>();
    final Map<Long, Entry> medUnits = new LinkedHashMap<>();
    final Map<Long, Entry> medItems = new LinkedHashMap<>();
    final Map<Long, Entry> labTypes = new LinkedHashMap<>();
    final Map<Long, Entry> labParams = new LinkedHashMap<>();
    final Map<Long, Entry> smCategories = new LinkedHashMap<>();
    final Map<Long, Entry> smParams = new LinkedHashMap<>();
    final Map<Long, Entry> otCategories = new LinkedHashMap<>();
    final Map<Long, JsonObject> shopProducts = new LinkedHashMap<>();
    final List<JsonObject> defaultProgram = new ArrayList<>();

    private long nextMedItemId = 100001;
    private long nextSmCategoryId = 20001;
    private long nextSmParamId = 30001;

    Catalogue(JsonObject data, long version) {
        for (JsonElement e : arr(data, "languages")) {
            languages.add(e.getAsString().toLowerCase());
        }
        systemConfiguration = data.has("systemConfiguration") ? data.getAsJsonObject("systemConfiguration") : new JsonObject();

        JsonObject med = data.getAsJsonObject("medicaments");
        load(arr(med, "categories"), medCategories, version);
        load(arr(med, "units"), medUnits, version);
        load(arr(med, "items"), medItems, version);
        defaultMedicamentCategoryId = med.get("defaultCategoryId").getAsLong();

        JsonObject lab = data.getAsJsonObject("labAnalyses");
        load(arr(lab, "types"), labTypes, version);
        load(arr(lab, "params"), labParams, version);

        JsonObject sm = data.getAsJsonObject("measurements");
        for (JsonElement e : arr(sm, "categories")) {
            JsonObject category = e.getAsJsonObject();
            smCategories.put(category.get("id").getAsLong(), new Entry(category, version, null));
            for (JsonElement p : arr(category, "params")) {
                JsonObject param = p.getAsJsonObject().deepCopy();
                param.addProperty("categoryId", category.get("id").getAsLong());
                smParams.put(param.get("id").getAsLong(), new Entry(param, version, null));
            }
        }
        for (JsonElement p : arr(sm, "uncategorizedParams")) {
            smParams.put(p.getAsJsonObject().get("id").getAsLong(), new Entry(p.getAsJsonObject(), version, null));
        }
        for (JsonElement p : arr(sm, "defaultProgram")) {
            defaultProgram.add(p.getAsJsonObject());
        }

        load(arr(data.getAsJsonObject("otherTests"), "categories"), otCategories, version);

        for (JsonElement p : arr(data.getAsJsonObject("shop"), "products")) {
            shopProducts.put(p.getAsJsonObject().get("id").getAsLong(), p.getAsJsonObject());
        }
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonArray()) {
            return new JsonArray();
        }
        return o.getAsJsonArray(key);
    }

    private static void load(JsonArray items, Map<Long, Entry> into, long version) {
        for (JsonElement e : items) {
            JsonObject def = e.getAsJsonObject();
            into.put(def.get("id").getAsLong(), new Entry(def, version, null));
        }
    }

    /**
     * The text of a name in the given language. A name is either one plain string or an object of
     * language to text; a missing language falls back to English, then to the first one given.
     */
    String text(JsonObject def, String key, String language) {
        JsonElement e = def.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            return e.getAsString();
        }
        JsonObject names = e.getAsJsonObject();
        String lang = language == null ? null : language.toLowerCase();
        if (lang != null && names.has(lang)) {
            return names.get(lang).getAsString();
        }
        if (names.has("en")) {
            return names.get("en").getAsString();
        }
        for (Map.Entry<String, JsonElement> n : names.entrySet()) {
            return n.getValue().getAsString();
        }
        return null;
    }

    /** The same text for every language the catalogue knows. */
    private JsonObject allLanguages(String text) {
        JsonObject names = new JsonObject();
        for (String lang : languages) {
            names.addProperty(lang, text);
        }
        if (names.size() == 0) {
            names.addProperty("en", text);
        }
        return names;
    }

    JsonObject systemConfiguration() {
        return systemConfiguration.deepCopy();
    }

    // ------------------------------------------------------------------ medicaments

    JsonObject medCategoryTO(Entry e, String lang) {
        return Wire.obj("id", e.id(), "active", true, "name", text(e.def, "name", lang));
    }

    JsonObject medUnitTO(Entry e, String lang) {
        return Wire.obj("id", e.id(), "type", e.def.get("type"), "name", text(e.def, "name", lang), "active", true);
    }

    JsonObject medItemTO(Entry e, String lang) {
        JsonObject d = e.def;
        return Wire.obj("id", e.id(),
                "categoryId", d.get("categoryId").getAsLong(),
                "name", text(d, "name", lang),
                "ownerId", e.ownerId,
                "showForAll", e.ownerId == null,
                "shopId", Wire.lng(d, "shopId"),
                "manufactureName", text(d, "manufactureName", lang),
                "active", true);
    }

    /** Categories, units and the medicaments the user may see, changed after the given version. */
    JsonObject medMetadata(String lang, long since, Long userId) {
        List<JsonElement> categories = new ArrayList<>();
        List<JsonElement> units = new ArrayList<>();
        List<JsonElement> items = new ArrayList<>();
        for (Entry e : medCategories.values()) {
            if (e.version > since) {
                categories.add(medCategoryTO(e, lang));
            }
        }
        for (Entry e : medUnits.values()) {
            if (e.version > since) {
                units.add(medUnitTO(e, lang));
            }
        }
        for (Entry e : medItems.values()) {
            if (e.version > since && e.visibleTo(userId)) {
                items.add(medItemTO(e, lang));
            }
        }
        return Wire.obj("categories", Wire.array(categories), "units", Wire.array(units), "items", Wire.array(items));
    }

    Entry medItem(long id, Long userId) {
        Entry e = medItems.get(id);
        return (e != null && e.visibleTo(userId)) ? e : null;
    }

    /**
     * Adds a medicament made by a user, in the given category or, when that is unknown, in the
     * default one. The same user creating the same name again gets the existing medicament.
     */
    Entry createMedicament(String name, Long categoryId, long userId, long version) {
        for (Entry e : medItems.values()) {
            if (e.ownerId != null && e.ownerId == userId && name.equalsIgnoreCase(text(e.def, "name", null))) {
                return e;
            }
        }
        long category = (categoryId != null && medCategories.containsKey(categoryId)) ? categoryId : defaultMedicamentCategoryId;
        JsonObject def = Wire.obj("id", nextMedItemId++, "categoryId", category, "name", allLanguages(name));
        Entry e = new Entry(def, version, userId);
        medItems.put(e.id(), e);
        return e;
    }

    // ------------------------------------------------------------------ lab analyses

    JsonObject labTypeTO(Entry e, String lang) {
        return Wire.obj("id", e.id(), "name", text(e.def, "name", lang));
    }

    /** A parameter definition: one object under its kind, "Quantitative", "Qualitative" or "Binary". */
    JsonObject labParamTO(Entry e, String lang) {
        JsonObject d = e.def;
        String kind = d.get("kind").getAsString();
        JsonObject to = Wire.obj("id", e.id(), "typeId", d.get("typeId").getAsLong(),
                "order", Wire.lng(d, "order"), "name", text(d, "name", lang), "active", true);
        if (kind.equals("Quantitative")) {
            Wire.put(to, "lowLimit", Wire.dbl(d, "lowLimit"));
            Wire.put(to, "highLimit", Wire.dbl(d, "highLimit"));
            Wire.put(to, "lowPercent", Wire.dbl(d, "lowPercent"));
            Wire.put(to, "highPercent", Wire.dbl(d, "highPercent"));
            Wire.put(to, "comment", text(d, "comment", lang));
            Wire.put(to, "unit", text(d, "unit", lang));
            if (d.has("groups")) {
                to.add("groups", d.getAsJsonArray("groups").deepCopy());
            }
        } else if (kind.equals("Qualitative")) {
            JsonArray values = new JsonArray();
            for (JsonElement v : arr(d, "values")) {
                JsonObject value = v.getAsJsonObject();
                values.add(Wire.obj("alias", text(value, "alias", lang), "marker", Wire.bool(value, "marker")));
            }
            to.add("values", values);
        } else {
            Wire.put(to, "negativeValue", text(d, "negativeValue", lang));
            Wire.put(to, "positiveValue", text(d, "positiveValue", lang));
        }
        return Wire.obj(kind, to);
    }

    JsonObject labMetadata(String lang, long since, Long onlyTypeId, Long onlyParamId) {
        List<JsonElement> params = new ArrayList<>();
        List<JsonElement> types = new ArrayList<>();
        Long typeOfParam = null;
        if (onlyParamId != null) {
            typeOfParam = labParams.get(onlyParamId).def.get("typeId").getAsLong();
        }
        for (Entry e : labTypes.values()) {
            boolean wanted = onlyTypeId != null ? e.id() == onlyTypeId
                    : typeOfParam != null ? e.id() == typeOfParam : e.version > since;
            if (wanted) {
                types.add(labTypeTO(e, lang));
            }
        }
        for (Entry e : labParams.values()) {
            boolean wanted = onlyParamId != null ? e.id() == onlyParamId
                    : onlyTypeId != null ? e.def.get("typeId").getAsLong() == onlyTypeId : e.version > since;
            if (wanted) {
                params.add(labParamTO(e, lang));
            }
        }
        return Wire.obj("paramDefinitions", Wire.array(params), "types", Wire.array(types));
    }

    // ------------------------------------------------------------------ measurements

    JsonObject smParamTO(Entry e, String lang) {
        JsonObject d = e.def;
        JsonObject to = Wire.obj("id", e.id(), "name", text(d, "name", lang), "unit", text(d, "unit", lang),
                "comment", text(d, "comment", lang), "calculable", Boolean.TRUE.equals(Wire.bool(d, "calculable")),
                "categoryId", Wire.lng(d, "categoryId"));
        if (e.ownerId != null) {
            to.add("privacyConfiguration", Wire.obj("ownerId", e.ownerId));
        }
        return to;
    }

    /**
     * Every category the user may see with its parameters; the parameters without a category go
     * under the pseudo-category -1.
     */
    JsonObject smMetadata(String lang, Long userId) {
        List<JsonElement> list = new ArrayList<>();
        for (Entry c : smCategories.values()) {
            if (!c.visibleTo(userId)) {
                continue;
            }
            List<JsonElement> params = new ArrayList<>();
            for (Entry p : smParams.values()) {
                Long categoryId = Wire.lng(p.def, "categoryId");
                if (p.visibleTo(userId) && categoryId != null && categoryId == c.id()) {
                    params.add(smParamTO(p, lang));
                }
            }
            list.add(Wire.obj("id", c.id(), "name", text(c.def, "name", lang), "active", true,
                    "ownerId", c.ownerId, "params", Wire.array(params)));
        }
        List<JsonElement> loose = new ArrayList<>();
        for (Entry p : smParams.values()) {
            Long categoryId = Wire.lng(p.def, "categoryId");
            if (p.visibleTo(userId) && (categoryId == null || !smCategories.containsKey(categoryId))) {
                loose.add(smParamTO(p, lang));
            }
        }
        list.add(Wire.obj("id", -1L, "name", "", "active", true, "params", Wire.array(loose)));
        return Wire.obj("list", Wire.array(list));
    }

    Entry createSmCategory(String name, long userId, long version) {
        for (Entry e : smCategories.values()) {
            if (e.ownerId != null && e.ownerId == userId && name.equalsIgnoreCase(text(e.def, "name", null))) {
                return e;
            }
        }
        Entry e = new Entry(Wire.obj("id", nextSmCategoryId++, "name", allLanguages(name)), version, userId);
        smCategories.put(e.id(), e);
        return e;
    }

    Entry createSmParam(String name, String unit, Long categoryId, boolean calculable, long userId, long version) {
        Long category = (categoryId != null && smCategories.containsKey(categoryId)) ? categoryId : null;
        for (Entry e : smParams.values()) {
            Long existing = Wire.lng(e.def, "categoryId");
            if (e.ownerId != null && e.ownerId == userId && name.equalsIgnoreCase(text(e.def, "name", null))
                    && (existing == null ? category == null : existing.equals(category))) {
                return e;
            }
        }
        JsonObject def = Wire.obj("id", nextSmParamId++, "name", allLanguages(name), "calculable", calculable,
                "categoryId", category);
        if (unit != null) {
            def.add("unit", allLanguages(unit));
        }
        Entry e = new Entry(def, version, userId);
        smParams.put(e.id(), e);
        return e;
    }

    // ------------------------------------------------------------------ other examinations

    JsonObject otCategoryTO(Entry e, String lang) {
        return Wire.obj("id", e.id(), "name", text(e.def, "name", lang), "active", true);
    }

    List<JsonElement> otMetadata(String lang, long since) {
        List<JsonElement> list = new ArrayList<>();
        for (Entry e : otCategories.values()) {
            if (e.version > since) {
                list.add(otCategoryTO(e, lang));
            }
        }
        return list;
    }
}
