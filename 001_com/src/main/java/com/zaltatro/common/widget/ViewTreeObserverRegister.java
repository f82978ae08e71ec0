/*
 * Keeps one ViewTreeObserver listener registered with a view only while that view is attached to a
 * window. register stores the view and listener and adds the listener at once if the view is
 * already attached. It also installs an attach-state listener that adds the listener on each
 * attach and removes it on each detach. The observing flag makes adding and removing idempotent,
 * so repeated attach or detach callbacks do not register twice. unregister undoes everything and
 * clears the target, which lets register succeed again.
 */
package com.zaltatro.common.widget;

import android.os.Build;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnDrawListener;
import android.view.ViewTreeObserver.OnGlobalFocusChangeListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.view.ViewTreeObserver.OnTouchModeChangeListener;
import android.view.ViewTreeObserver.OnWindowAttachListener;
import android.view.ViewTreeObserver.OnWindowFocusChangeListener;

import androidx.annotation.MainThread;

/**
 * view监听器注册工具类，根据view的生命周期自动在view attach的时候注册observer监听，在view detach的时候解除observer监听
 */
public class ViewTreeObserverRegister {
  /**
   * Non-null means a registration is active, and register then refuses another.
   */
  private View target;
  private Object listener;
  private OnAttachStateChangeListener attachListener;
  /**
   * True between a successful addListener and the matching removeListener.
   */
  private boolean observing = false;

  /**
   * 在支持view的情况下才可以注册成功，注册过一次之后不允许再注册
   *
   * @return true只表示add操作成功，但是listener依然有可能在某些时刻不处于注册状态
   */
  @MainThread
  public boolean register(View view, Object listener) {
    if (target != null || view == null) {
      return false;
    }
    target = view;
    this.listener = listener;
    // isAttachedToWindow exists from KitKat on. On older releases the listener is added without
    // the attachment check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      if (view.isAttachedToWindow()) {
        addListener(view.getViewTreeObserver());
      }
    } else {
      addListener(view.getViewTreeObserver());
    }
    this.attachListener = new OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View view) {
        addListener(view.getViewTreeObserver());
      }

      @Override
      public void onViewDetachedFromWindow(View view) {
        removeListener(view.getViewTreeObserver());
      }
    };
    view.addOnAttachStateChangeListener(attachListener);
    return true;
  }

  @MainThread
  public void unregister() {
    if (target != null) {
      // Removed first so that no attach or detach callback runs against the state cleared below.
      target.removeOnAttachStateChangeListener(attachListener);
      // Removes from the observer the view has now. If the view is detached, observing is already
      // false and this does nothing.
      removeListener(target.getViewTreeObserver());
      target = null;
      listener = null;
      attachListener = null;
    }
  }

  private void addListener(ViewTreeObserver viewTreeObserver) {
    if (observing) {
      return;
    }
    // Types are tested in this order and only the first match is added, so a listener implementing
    // several interfaces is registered for just one of them.
    if (listener instanceof OnGlobalFocusChangeListener) {
      viewTreeObserver.addOnGlobalFocusChangeListener((OnGlobalFocusChangeListener) listener);
    } else if (listener instanceof OnGlobalLayoutListener) {
      viewTreeObserver.addOnGlobalLayoutListener((OnGlobalLayoutListener) listener);
    } else if (listener instanceof OnPreDrawListener) {
      viewTreeObserver.addOnPreDrawListener((OnPreDrawListener) listener);
    } else if (listener instanceof OnTouchModeChangeListener) {
      viewTreeObserver.addOnTouchModeChangeListener((OnTouchModeChangeListener) listener);
    } else if (listener instanceof OnScrollChangedListener) {
      viewTreeObserver.addOnScrollChangedListener((OnScrollChangedListener) listener);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      if (listener instanceof OnWindowAttachListener) {
        viewTreeObserver.addOnWindowAttachListener((OnWindowAttachListener) listener);
      } else if (listener instanceof OnWindowFocusChangeListener) {
        viewTreeObserver.addOnWindowFocusChangeListener((OnWindowFocusChangeListener) listener);
      } else if (listener instanceof OnDrawListener) {
        viewTreeObserver.addOnDrawListener((OnDrawListener) listener);
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      if (listener instanceof OnDrawListener) {
        viewTreeObserver.addOnDrawListener((OnDrawListener) listener);
      }
    } else {
      throw new RuntimeException("Should only observe ViewTreeObserver listeners!");
    }

    observing = true;
  }

  private void removeListener(ViewTreeObserver viewTreeObserver) {
    if (!observing) {
      return;
    }
    if (listener instanceof OnGlobalFocusChangeListener) {
      viewTreeObserver.removeOnGlobalFocusChangeListener((OnGlobalFocusChangeListener) listener);
    } else if (listener instanceof OnGlobalLayoutListener) {
      // removeOnGlobalLayoutListener exists from API 16; older releases use the deprecated
      // removeGlobalOnLayoutListener.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        viewTreeObserver.removeGlobalOnLayoutListener((OnGlobalLayoutListener) listener);
      } else {
        viewTreeObserver.removeOnGlobalLayoutListener((OnGlobalLayoutListener) listener);
      }
    } else if (listener instanceof OnPreDrawListener) {
      viewTreeObserver.removeOnPreDrawListener((OnPreDrawListener) listener);
    } else if (listener instanceof OnTouchModeChangeListener) {
      viewTreeObserver.removeOnTouchModeChangeListener((OnTouchModeChangeListener) listener);
    } else if (listener instanceof OnScrollChangedListener) {
      viewTreeObserver.removeOnScrollChangedListener((OnScrollChangedListener) listener);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      if (listener instanceof OnWindowAttachListener) {
        viewTreeObserver.removeOnWindowAttachListener((OnWindowAttachListener) listener);
      } else if (listener instanceof OnWindowFocusChangeListener) {
        viewTreeObserver.removeOnWindowFocusChangeListener((OnWindowFocusChangeListener) listener);
      } else if (listener instanceof OnDrawListener) {
        viewTreeObserver.removeOnDrawListener((OnDrawListener) listener);
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      if (listener instanceof OnDrawListener) {
        viewTreeObserver.removeOnDrawListener((OnDrawListener) listener);
      }
    } else {
      throw new RuntimeException("Should only observe ViewTreeObserver listeners!");
    }
    observing = false;
  }
}
