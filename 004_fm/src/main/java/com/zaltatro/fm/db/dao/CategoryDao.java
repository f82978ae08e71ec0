package com.zaltatro.fm.db.dao;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.fm.file.FmFileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The regions of FM radio stations, read from the resource file that FmFileUtil names (unpacked
 * from assets/source.zip): a JSON array of {"id":..., "name":...}. The file is read anew on each
 * call; a missing or unreadable file throws, so that the caller can restore it and read again.
 */
public class CategoryDao {

    private static final CategoryDao INSTANCE = new CategoryDao();

    private CategoryDao() {
    }

    public static CategoryDao getInstance() {
        return INSTANCE;
    }

    public ArrayList<Category> getCategories() {
        try {
            JSONArray array = new JSONArray(readFile(FmFileUtil.getResourceFilePath(KGCommonApplication.getContext())));
            ArrayList<Category> categories = new ArrayList<Category>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Category category = new Category();
                category.setId(item.getInt("id"));
                category.setName(item.getString("name"));
                categories.add(category);
            }
            return categories;
        } catch (Exception e) {
            throw new IllegalStateException("FM region list unreadable", e);
        }
    }

    /** The region of that name; null when there is none or the list can't be read. */
    public Category findByName(String name) {
        try {
            for (Category category : getCategories()) {
                if (category.getName().equals(name)) {
                    return category;
                }
            }
        } catch (IllegalStateException e) {
        }
        return null;
    }

    /** The region the city chosen in the province list stands for (the list holds it by name). */
    public Category getCategoryByCity(String city) {
        return findByName(city);
    }

    private static String readFile(String path) throws Exception {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
