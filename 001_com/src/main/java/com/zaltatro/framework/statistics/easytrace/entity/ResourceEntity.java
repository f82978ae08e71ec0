package com.zaltatro.framework.statistics.easytrace.entity;

/**
 * One resource use for ResourceTask: its name, where it came from (SOURCE_LOCAL or
 * SOURCE_NETWORK) and a free-form detail.
 */
public class ResourceEntity {
    public static final int SOURCE_LOCAL = 1;
    public static final int SOURCE_NETWORK = 2;

    private final String name;
    private final int sourceType;
    private final String detail;

    public ResourceEntity(String name, int sourceType, String detail) {
        this.name = name;
        this.sourceType = sourceType;
        this.detail = detail;
    }

    public String getName() {
        return name;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getDetail() {
        return detail;
    }
}
