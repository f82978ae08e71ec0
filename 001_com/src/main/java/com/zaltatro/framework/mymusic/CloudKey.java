/*
 * Identifies a cloud item by kind, id and name, with equals and hashCode switching between id and
 * case-insensitive name matching.
 */
package com.zaltatro.framework.mymusic;

public class CloudKey {

    private int kind;

    private long id;

    private String name;

    public CloudKey(int kind, long id, String name) {
        this.kind = kind;
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getKind() {
        return kind;
    }

    @Override
    public int hashCode() {
        int result = 17;
        if (kind > 0) {
            if (id > 0) {
                result = 31 * result + hashLong(id);
            } else {
                result = 31 * result + name.toLowerCase().hashCode();
            }
        } else {
            result = 31 * result + hashLong(id) + name.toLowerCase().hashCode();
        }
        return result;
    }

    // Keys that both have a positive kind match by id when both ids are set, otherwise by name ignoring case.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        if (obj instanceof CloudKey) {
            CloudKey key = (CloudKey) obj;
            if (kind > 0 && key.getKind() > 0) {
                // A positive id never matches an unset one, whatever the names; if both ids are
                // unset and this name is null, the result is false.
                if (id > 0 && key.getId() > 0) {
                    return id == key.getId();
                } else if (id <= 0 && key.getId() <= 0) {
                    if (name != null) {
                        return name.equalsIgnoreCase(key.getName());
                    }
                }
                return false;
            }
        }
        // Reached when either kind is not positive, giving Object identity.
        return super.equals(obj);
    }

    /**
     * XOR-folds the high 32 bits into the low; 0x100000005 becomes 4 after the int cast.
     */
    public static int hashLong(long value) {
        return (int) (value ^ (value >>> 32));
    }

}
