/*
 * Sends form-encoded POST requests through one shared Volley queue and turns each JSON reply into
 * a Message for the caller's Handler. init must run first, because it creates the queue and stores
 * the app context used for headers and for saved preferences. The target URL and form fields come
 * from the Task. A reply with status 0 delivers the data field as a string, with msg.what set to
 * type. A reply with status 1 either updates the saved login flag or sends a TaskType.ERROR
 * message. The session cookie from Set-Cookie is saved before the body reaches the listener.
 */
package com.elvalia.yiban.base;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.utils.SPUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyUtil {
	/**
	 * Set only by init; until init has run it is null, and the add call at the end of
	 * getStringVolley would throw.
	 */
	static volatile RequestQueue mRequestQueue;
	private static AppContext application;
	
	public static void init(AppContext app){
		mRequestQueue = Volley.newRequestQueue(app);
		application=app;
	}

	public static StringRequest getStringVolley(final String url, final Map<String, String> params, final int type, final int object_type,final Task task,final Handler handler) {
		Log.i("url",Urls.HOST + task.getUrl());
		Log.i("params",task.getParams().toString());
		StringRequest stringRequest = new StringRequest(Request.Method.POST, Urls.HOST + task.getUrl(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("response", response);
						try {
							Message msg = new Message();
							JSONObject obj = new JSONObject(response);
							// Any reply missing status, data or code, or holding the wrong JSON
							// type, throws here or below and ends in the catch block.
							switch (obj.getInt("status")) {
								case 0:
									/**
									 * 请求成功
									 */
									if (task.getObject_type() == 0){
										msg.obj = obj.getJSONObject("data").toString();
									}else if (task.getObject_type() == 1){
										msg.obj = obj.getJSONArray("data").toString();
									}
									msg.what = type;
									break;
								case 1:
									// For codes 0001 and 0111 only the login flag changes, and the
									// message sent afterwards keeps what 0 and obj null.
									if (obj.getString("code").equals("0001")){
										SPUtils.put(application,"login",false);
										if (SPUtils.get(application,"login_name","").equals("")){
										}
									}else if (obj.getString("code").equals("0111")){
										SPUtils.put(application,"login",true);
									}else {
										msg.obj = obj.getString("code")+"    "+obj.getString("msg");
										msg.what = TaskType.ERROR;
									}
									break;
							}
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(TaskType.ERROR, "数据异常"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures are only logged, so the handler receives nothing for
						// them.
						Log.i("VolleyRequestError", String.valueOf(error.getMessage()));
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Log.i("header",application.getHeader().toString());
				return application.getHeader();
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return task.getParams();
			}
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// Keeps only the part before the first semicolon; for example "sid=abc; path=/"
				// saves "sid=abc".
				String cookie = response.headers.get("Set-Cookie");
				if (cookie != null){
					String[] cookies = cookie.split(";");
					SPUtils.put(application,"cookie",cookies[0]);
				}
				// This runs on a Volley worker thread before onResponse, so the cookie is saved
				// before the reply is handled.
				return super.parseNetworkResponse(response);
			}
		};
		mRequestQueue.add(stringRequest);
		return stringRequest;
	}
	
}
