/*
 * Supplies a page loader with pages from one endpoint. Each call posts the request's params plus
 * page_no, unwraps the status envelope, and hands either the data text or an error to the sender.
 * Paging state lives only in page, and the saved cookie goes out as a header.
 */
package com.elvalia.yiban.base;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.Page;
import com.shizhefei.mvc.IAsyncDataSource;
import com.shizhefei.mvc.ResponseSender;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 分页请求的数据源：刷新取第1页，加载更多取 page 之后的一页；回复的 data 交给 sender。
 * 调用者拿到每页后用 setPage 记下分页信息。
 */
public class ApiRequest implements IAsyncDataSource<String> {

	private RequestParams requestParams;
	private AppContext application;
	private RequestQueue requestQueue;
	private Page page;

	public ApiRequest(RequestParams requestParams, Context context) {
		this.requestParams = requestParams;
		this.application = (AppContext) context.getApplicationContext();
		// This queue belongs to the instance and is separate from the VolleyUtil queue that
		// BaseActivity uses; a response's Set-Cookie is not stored here.
		this.requestQueue = Volley.newRequestQueue(application);
	}

	public void setPage(Page page) {
		this.page = page;
	}

	@Override
	public void refresh(ResponseSender<String> sender) {
		load(1, sender);
	}

	@Override
	public void loadMore(ResponseSender<String> sender) {
		// setPage must have been called first, because page is dereferenced here. Example: p_no 2
		// of p_total 5 asks for page 3.
		load(page.getP_no() + 1, sender);
	}

	@Override
	public boolean hasMore() {
		// Returns false until a page has been set, so the loader stops after the first page if
		// setPage is never called.
		return page != null && page.getP_no() < page.getP_total();
	}

	private void load(int pageNo, final ResponseSender<String> sender) {
		// The map is copied so that adding page_no never changes the shared RequestParams map.
		final Map<String, String> params = new HashMap<String, String>(requestParams.getParams());
		params.put("page_no", pageNo + "");
		Log.i("url", Urls.HOST + requestParams.getUrl());
		Log.i("params", params.toString());
		StringRequest request = new StringRequest(Request.Method.POST, Urls.HOST + requestParams.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("response", response);
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.getInt("status") == 0) {
								// objectType 1 expects "data" to be an array and any other value
								// expects an object; a mismatch throws JSONException and ends in
								// sendError.
								if (requestParams.getObjectType() == 1) {
									sender.sendData(obj.getJSONArray("data").toString());
								} else {
									sender.sendData(obj.getJSONObject("data").toString());
								}
							} else {
								sender.sendError(new Exception(obj.getString("code") + "    " + obj.getString("msg")));
							}
						} catch (JSONException e) {
							sender.sendError(e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						sender.sendError(error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return application.getHeader();
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		requestQueue.add(request);
	}
}
