package com.lanrenix.emergency.mgr;

import android.content.Context;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the server's JSON into beans of type T: the JSON keys are the beans' field names. The
 * fields are filled directly, so nested beans and lists are filled and float coordinates keep
 * their fractions.
 */
public class BaseMgr<T> {

	private static final Gson gson = new Gson();
	private final Class<T> beanClass;

	@SuppressWarnings("unchecked")
	public BaseMgr(Context ctx) {
		this.beanClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
	}

	public T getModel(JSONObject obj) {
		return gson.fromJson(obj.toString(), beanClass);
	}

	public List<T> getList(JSONArray array) {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				list.add(getModel(obj));
			}
		}
		return list;
	}
}
