/*
 * Weak reference to a watched object. It keeps the object's class name, taken at construction so
 * it can still be reported after collection, plus a unique key and a flag set once the object has
 * been reported as leaking.
 */
package com.zaltatro.common.app.monitor.leak;

import java.lang.ref.WeakReference;

class LeakReference extends WeakReference<Object> {
    private String className;
    private String key;
    private boolean marked;
    private boolean reportOnCollect;

    LeakReference(Object reference, boolean reportOnCollect, String key) {
        super(reference);
        this.className = reference.getClass().getName();
        this.key = key;
        this.reportOnCollect = reportOnCollect;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public String getClassName() {
        return className;
    }

    public boolean isMarked() {
        return marked;
    }

    public String getKey() {
        return key;
    }
}
