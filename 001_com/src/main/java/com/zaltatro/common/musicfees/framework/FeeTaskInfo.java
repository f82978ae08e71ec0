package com.zaltatro.common.musicfees.framework;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 计费任务的配置信息
 */
public class FeeTaskInfo {

    /**
     * 当前任务的类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FeeTaskType {}

    /** 排序顺序 */
    private int sequence;
    /** 名字 */
    private String name = "Default";
    /** 子标题 */
    private String subtitle = "";

    /** 标识符 */
    private String source = "";
    /** 任务包含的条目 */
    private int count = 0;
    /** 是否启动该任务 */
    private boolean enabled;
    /** 计费查询的行为，如 "play"、"download" */
    private String action = "";
    /** 计费查询的关联参数，1 表示同时查询关联商品 */
    private int type = 0;
    /** Whether the task runs its fee flow on its own, without the user's steps; no task here sets it. */
    private boolean autoMode;

    /**
     * @return 名字
     */
    public String getName() {
        // name defaults to "Default", and subtitle and source to an empty string, so these getters
        // return null only after an explicit null is set.
        return name;
    }

    /**
     * 设置当前配置信息的名字
     *
     * @param name
     *            名字
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return 子标题
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * 设置当前配置信息的子标题
     *
     * @param subtitle
     *            子标题
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * @return 标识符
     */
    public String getSource() {
        return source;
    }

    /**
     * 设置当前配置信息的标识符
     *
     * @param source
     *            标识符
     */
    public void setSource(String source) {
        this.source = source;
    }

    /** The scene the fee task runs in: the source type of the song it was started for. */
    private String scene;

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * @return 包含的条目
     */
    public int getCount() {
        return count;
    }

    /**
     * 设置当前配置信息的条目
     *
     * @param count
     *            条目数
     */
    public void setCount(int count) {
        // Stored as given; nothing here keeps it in step with the task's item list.
        this.count = count;
    }

    /**
     * @return 计费查询的行为
     */
    public String getActionName() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * @return 计费查询的关联参数
     */
    public int getTypeValue() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 设置当前配置信息的顺序
     *
     * @param sequence
     *            顺序
     */
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * @return 是否启动了当前计费任务
     */
    public boolean isEnabled() {
        // Defaults to false. FeeTask.isEnabled, which FeeTaskManager.enqueue checks, returns true
        // by default and does not read this value.
        return enabled;
    }

    /**
     *
     * 设置是否启动当前计费任务
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** A task in auto mode goes on by itself after a purchase result; the download delegate reads it. */
    public boolean isAutoMode() {
        return autoMode;
    }
}
