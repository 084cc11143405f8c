/*
 * Builds the JSON description of a method call or a constructor call through one shared builder
 * instance. A caller takes the builder from get(), which clears any earlier state, sets a name,
 * class name or reference, appends argument entries with the add methods, and finishes with
 * getMethod() or getInstance(), which return the JSON and clear the builder again. Because every
 * caller shares one instance, a chain has to be completed before another get() starts. Each
 * argument becomes an object in the eparams array, in the order it was added.
 */
package lanvavel.mabimbo.android.helpers;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Method {


    private static Method _instance = null;

    private String reference;
    private String className;
    private String name;
    private JSONArray values;
    private JSONObject method;

    private Method() {
    }

    public static Method get() {
        if (_instance == null) {
            _instance = new Method();
        }
        _instance.init();
        return _instance;
    }

    public JSONObject getMethod() throws JSONException {
        method = new JSONObject();
        method.put("name", this.name);
        // The class name wins over the reference, so at most one of them appears; with neither set
        // only the name is written. Example: setName("x").setReference("r").addValue(3) gives
        // {"name":"x","reference":"r","eparams":[{"value":3}]}.
        if (this.className != null) {
            method.put("classname", this.className);
        } else if (this.reference != null) {
            method.put("reference", this.reference);
        }
        if (values.length() > 0) {
            method.put("eparams", values);
        }
        this.init();
        return method;
    }

    public JSONObject getInstance() throws JSONException {
        method = new JSONObject();
        // The check runs before init(), so when it throws, the builder keeps its name, class name
        // and arguments until the next get().
        if (this.className == null) {
            throw new RuntimeException("Le nom de la classe instanci\u00e9e n'est pas d\u00e9fini");
        }
        method.put("name", this.className);
        if (values.length() > 0) {
            method.put("eparams", values);
        }
        this.init();
        return method;
    }

    private void init() {
        this.reference = null;
        this.className = null;
        this.name = null;
        this.values = new JSONArray();
    }

    public Method addValue(final String value) throws JSONException {
        JSONObject jsonValue = new JSONObject();
        jsonValue.put("value", value);
        return this.addObject(jsonValue);
    }

    public Method addValue(final Object value) throws JSONException {
        Method method;
        // A null argument becomes JSONObject.NULL, so the entry still carries a value key.
        if (value == null) {
            method = this.addNullValue();
        } else {
            JSONObject jsonValue = new JSONObject();
            jsonValue.put("value", value);
            method = this.addObject(jsonValue);
        }
        return method;
    }

    public Method addValue(final List<?> value) throws JSONException {
        JSONObject jsonValue = new JSONObject();
        jsonValue.put("value", new JSONArray(value));
        return this.addObject(jsonValue);
    }

    public Method addValue(final int value) throws JSONException {
        JSONObject jsonValue = new JSONObject();
        jsonValue.put("value", value);
        return this.addObject(jsonValue);
    }

    public Method addNullValue() throws JSONException {
        JSONObject jsonValue = new JSONObject();
        jsonValue.put("value", JSONObject.NULL);
        return this.addObject(jsonValue);
    }

    public Method addValue(final boolean value) throws JSONException {
        JSONObject jsonValue = new JSONObject();
        jsonValue.put("value", value);
        return this.addObject(jsonValue);
    }

    public Method addValue(final Map<String, Object> value) throws JSONException {
        JSONObject jsonValue = new JSONObject();
        JSONObject json = new JSONObject();
        // The map is copied one level into a JSONObject; nested values are put as they are.
        for (Map.Entry<String, Object> m : value.entrySet()) {
            json.put(m.getKey(), m.getValue());
        }
        jsonValue.put("value", json);
        return this.addObject(jsonValue);
    }

    public Method addRef(final String reference) throws JSONException {
        JSONObject jsonValue = new JSONObject();
        jsonValue.put("reference", reference);
        return this.addObject(jsonValue);
    }

    public Method addBimbo() throws JSONException {
        return this.addRef("_mabimbo");
    }

    /**
     * Unlike addRef, this entry carries an id plus an explicit null value.
     */
    public Method addValueRef(final String id) throws JSONException {
        JSONObject jsonValue = new JSONObject();
        jsonValue.put("id", id);
        jsonValue.put("value", JSONObject.NULL);
        return this.addObject(jsonValue);
    }

    /**
     * Every add method ends here, so the eparams order is the call order.
     */
    private Method addObject(final JSONObject jsonValue) {
        this.values.put(jsonValue);
        return this;
    }

    public String getName() {
        return this.name;
    }

    public Method setName(final String name) {
        this.name = name;
        return this;
    }

    public String getClassName() {
        return this.className;
    }

    public Method setClassName(final String className) {

        this.className = className;
        return this;
    }

    public String getReference() {
        return this.reference;
    }

    public Method setReference(final String reference) {
        this.reference = reference;
        return this;
    }
}
