package com.melvalia.dlibrary.core.options;

/** A setting's address in Config: its section and its name; equal when both are equal. */
public final class ConfigKey {

    public final String section;
    public final String name;

    public ConfigKey(String section, String name) {
        this.section = section;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConfigKey)) {
            return false;
        }
        ConfigKey other = (ConfigKey) o;
        return section.equals(other.section) && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return section.hashCode() * 31 + name.hashCode();
    }
}
