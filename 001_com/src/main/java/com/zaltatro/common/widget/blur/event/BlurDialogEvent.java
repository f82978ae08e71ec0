package com.zaltatro.common.widget.blur.event;

/**
 * A request about the blurred dialog background: a type and its data. A request that asks the
 * page something (2 the view to blur, 3 the page shown) gets its answer through setResult, read
 * back by the poster after the synchronous post.
 */
public class BlurDialogEvent {

    public final short type;
    public Object data;
    public Object result;

    public BlurDialogEvent(short type) {
        this.type = type;
    }

    public BlurDialogEvent(short type, Object data) {
        this.type = type;
        this.data = data;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
