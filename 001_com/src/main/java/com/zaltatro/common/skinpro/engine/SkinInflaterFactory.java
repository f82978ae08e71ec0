/*
 * Builds views for LayoutInflater only when a tag sets skin_enable to true in the app's auto
 * namespace, collects the resource-backed attributes that SkinAttrFactory recognises, and
 * registers the view for re-skinning. Registration stores a SkinAttrGroup in the view's tag and a
 * weak reference in a shared list, then applies the light or dark skin according to the darkMode
 * flag. refreshAll later walks that list and reapplies whichever mode setDarkMode last stored, so
 * existing views change only when setDarkMode is followed by refreshAll. The list is guarded by
 * synchronizing on itself.
 */
package com.zaltatro.common.skinpro.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinAttrGroup;
import com.zaltatro.common.skinpro.attrs.base.SkinAttr;
import com.zaltatro.common.skinpro.utils.SkinAttrFactory;
import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SkinInflaterFactory implements LayoutInflater.Factory {
    private boolean darkMode;
    /**
     * Weak references let inflated views be collected; cleared references are not pruned here and
     * are simply skipped by refreshAll.
     */
    private ArrayList<WeakReference<View>> views = new ArrayList();

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;

        // Returning null for untagged views makes LayoutInflater fall back to its own creation
        // path, so only opted-in views go through this factory.
        if (attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "skin_enable", false)) {

            if (DebugLog.enabled) {
                DebugLog.debug("SkinEngine.createView", "name@" + name);
            }

            LayoutInflater inflater = getInflater(context);

            view = createViewByName(inflater, name, attrs);
            // A null here means no class could be created for the name; returning null again lets
            // the inflater try on its own.
            if (view == null) {
                return null;
            }

            List<SkinAttr> attrs2 = collectSkinAttrs(context, attrs, view);
            if (attrs2.size() > 0) {
                registerView(attrs2, view);
            }

        }

        return view;
    }

    /**
     * Overridable so a subclass can supply a different inflater.
     */
    protected LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }

    private View createViewByName(LayoutInflater inflater, String name, AttributeSet attrs) {
        View view = null;
        try {
            // Short tag names have no package; "View" is tried under android.view. first, then
            // every name falls through android.widget., android.webkit. and android.view. until
            // one creates, so "TextView" resolves under android.widget. on the first try.
            if (-1 == name.indexOf('.')) {
                if ("View".equals(name)) {
                    view = inflater.createView(name, "android.view.", attrs);
                }
                if (view == null) {
                    view = tryCreateView(inflater, name, "android.widget.", attrs);
                }
                if (view == null) {
                    view = tryCreateView(inflater, name, "android.webkit.", attrs);
                }
                if (view == null) {
                    view = tryCreateView(inflater, name, "android.view.", attrs);
                }
            } else {
                // Fully qualified names, such as custom view classes, are created without a
                // prefix.
                view = inflater.createView(name, null, attrs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private View tryCreateView(LayoutInflater inflater, String name, String prefix, AttributeSet attrs) {
        try {
            return inflater.createView(name, prefix, attrs);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private List<SkinAttr> collectSkinAttrs(Context context, AttributeSet attrs, View view) {
        List<SkinAttr> attrs2 = new ArrayList<SkinAttr>();
        for (int index = 0; index < attrs.getAttributeCount(); ++index) {

            String name = attrs.getAttributeName(index);
            String value = attrs.getAttributeValue(index);
            if (SkinAttrFactory.isSkinAttr(name)) {
                // skip invalid attribute
                if ("@null".equals(value)) {
                    continue;
                }
                // Only references are kept; theme attributes starting with "?" and literal values
                // such as "12dp" are skipped.
                if (!value.startsWith("@")) {
                    continue;
                }

                try {
                    // The text after "@" is parsed as the resource id, so "@2131034112" yields
                    // 2131034112; an id of 0 is skipped, and an id the Resources cannot name
                    // throws and is caught, dropping just that attribute.
                    int id = Integer.parseInt(value.substring(1));
                    if (id != 0) {
                        String entryName = context.getResources().getResourceEntryName(id);
                        String typeName = context.getResources().getResourceTypeName(id);
                        SkinAttr attr = SkinAttrFactory.createAttr(
                                name, entryName, typeName, id);

                        attrs2.add(attr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A view SkinAttrFactory treats as skinnable gets one extra attribute built from the view
        // itself, even when no XML attribute matched.
        if (SkinAttrFactory.isSkinnable(view)) {
            attrs2.add(SkinAttrFactory.createAttr(view));
        }

        return attrs2;
    }

    private void registerView(final List<SkinAttr> attrs, View view) {
        synchronized (views) {

            SkinAttrGroup attrGroup = new SkinAttrGroup(attrs);
            // The group lives on the view so refreshAll can reach it from the weak reference
            // alone.
            view.setTag(ResourceIds.Id.comm_skin_view_tag, attrGroup);

            views.add(new WeakReference<View>(view));

            // Applying at once makes a newly inflated view match the current mode without waiting
            // for refreshAll.
            if (darkMode) {
                attrGroup.applyDarkSkin(view);
            } else {
                attrGroup.applySkin(view);
            }

        }
    }

    /**
     * Reapplies every live registered view in the current mode; each view must still carry the
     * group tag set at registration.
     */
    public void refreshAll() {
        synchronized (views) {
            for (WeakReference<View> vRef : views) {
                if (vRef == null) continue;

                View view = vRef.get();
                if (view != null) {
                    SkinAttrGroup attrGroup = (SkinAttrGroup)view.getTag(ResourceIds.Id.comm_skin_view_tag);
                    if (darkMode) {
                        attrGroup.applyDarkSkin(view);
                    } else {
                        attrGroup.applySkin(view);
                    }
                }
            }
        }
    }

    /**
     * Removes only the first entry whose referent is the same object as v; passing null removes
     * the first already-cleared reference instead.
     */
    public void unregisterView(View v) {
        synchronized (views) {
            for (Iterator iterator = views.iterator(); iterator.hasNext(); ) {
                Object o = iterator.next();
                if (o instanceof WeakReference) {
                    if (v == ((WeakReference) o).get()) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only stores the flag; registered views change on the next refreshAll, new ones on
     * registration.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }
}
