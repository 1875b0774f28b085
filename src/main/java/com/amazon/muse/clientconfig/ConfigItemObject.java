package com.amazon.muse.clientconfig;

/**
 * A config item as the server sends it: its value is already boxed according to its type ("Int",
 * "Long", "Float", "Boolean" or "String"). The name comes from the key the item is stored under.
 */
public class ConfigItemObject implements ConfigItem {

    private String name;
    private Object value;
    private String type;

    public ConfigItemObject(String name, Object value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
