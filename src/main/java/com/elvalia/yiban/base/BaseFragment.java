package com.elvalia.yiban.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MultipartRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvalia.yiban.activity.MainActivity;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.FileImage;
import com.elvalia.yiban.model.Login;
import com.elvalia.yiban.utils.DialogUtils;
import com.elvalia.yiban.utils.PopUtils;
import com.elvalia.yiban.utils.SPUtils;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {

	public BaseActivity baseActivity;
	public AppContext application;
	public RequestQueue mRequestQueue;
	private OnFragmentInteractionListener mListener;
	public MyHandler myHandler;
	public MyHandler requestHandler;
	public DialogUtils mDialogUtils;
	public PopUtils mPopUtils;
	public ACache mCache;

	public BaseFragment() {
	}
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (AppContext) getActivity().getApplication();
		baseActivity = (BaseActivity) getActivity();
		mRequestQueue = Volley.newRequestQueue(getActivity());
		mCache = ACache.get(getActivity());
		mDialogUtils = new DialogUtils((BaseActivity) getActivity(), application);
		mPopUtils = new PopUtils((BaseActivity) getActivity(), application);
		myHandler = new MyHandler(this){
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what){
					case TaskType.LOGIN_LOGIN:
						Login login = Login.getLogin((String)msg.obj);
						Log.v("login1",login.toString());
						application.saveLoginInfo(login);
						SPUtils.put(application, "login", true);
						MainActivity.login_flag = 1;
						// re-run the request that failed because the session had expired
						if(task != null){
							getStringVolley(task.getUrl(),task.getParams(),task.getType(),task.getObject_type());
							task = null;
						}
						break;
				}
			}
		};
	}
	public void onFragmentInteraction(Object... params){
		if (mListener != null) {
			mListener.onFragmentInteraction(params);
		}
	}
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Object... params);
	}
	@Override public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}
	@Override public void onResume() {
		super.onResume();
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
	}
	@Override public void onPause() {
		super.onPause();
	}
	@Override public void onStop() {
		super.onStop();
		if(mRequestQueue != null){
			mRequestQueue.cancelAll(this);
		}
	}
	@Override public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	private  Task task;

	private void baseLogin(){
		Map<String, String> params = new HashMap<>();
		params.put("name",(String) SPUtils.get(application,"login_name",""));
		params.put("pwd",(String) SPUtils.get(application,"login_password",""));
		params.put("token",UmengRegistrar.getRegistrationId(application));
		getLoginVolley("login/login", params, TaskType.LOGIN_LOGIN);
	}

	public void getLoginVolley(String url, final Map<String, String> params, final int type){
		Log.i("url",Urls.HOST+url);
		Log.i("params",params.keySet().toString());
		StringRequest stringRequest = new StringRequest(Request.Method.POST,Urls.HOST+url,
				new Response.Listener<String>() {
					@Override public void onResponse(String response) {
						Log.i("response",response);
						try {
							Message msg = new Message();
							JSONObject object = new JSONObject(response);
							switch (object.getInt("status")){
								case 0:
									if(response.contains("\"data\": []")){
										msg.what = TaskType.NULL;
										requestHandler.sendMessage(msg);
										return;
									}
									msg.obj = object.getJSONObject("data").toString();
									msg.what = type;
									break;
								case 1:
									msg.obj = object.getString("code")+"    "+object.getString("msg");
									msg.what = TaskType.ERROR;
									break;
							}
							myHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override public void onErrorResponse(VolleyError error) {
						Message msg = new Message();
						msg.obj = "网络异常";
						msg.what = TaskType.ERROR;
						requestHandler.sendMessage(msg);
					}
				}){
			@Override public Map<String, String> getHeaders() throws AuthFailureError {
				Log.i("header", application.getHeader().toString());
				return application.getHeader();
			}
			@Override protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
			@Override protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String cookie = response.headers.get("Set-Cookie");
				if(cookie != null){
					Log.i("cookies",cookie);
					String[] cookies = cookie.split(";");
					SPUtils.put(application, "cookie", cookies[0]);
				}

				return super.parseNetworkResponse(response);
			}
		};
		mRequestQueue.add(stringRequest);
	}

	public void getStringVolley(final String url, final Map<String, String> params, final int type){
		Log.i("url",Urls.HOST+url);
		Log.i("params",params.toString());
		StringRequest stringRequest = new StringRequest(Request.Method.POST,Urls.HOST+url,
				new Response.Listener<String>() {
					@Override public void onResponse(String response) {
						Log.i("response",response);
						try {
							Message msg = new Message();
							JSONObject object = new JSONObject(response);
							switch (object.getInt("status")){
								case 0:
									if(response.contains("\"data\":[]")){
										msg.what = TaskType.NULL;
										requestHandler.sendMessage(msg);
										return;
									}
									msg.obj = object.getJSONObject("data").toString();
									msg.what = type;
									break;
								case 1:
									// "0001": session expired, log in again and retry
									if(object.getString("code").equals("0001")){
										SPUtils.put(application,"login",false);
										if(SPUtils.get(application,"login_name","").equals("")){
											MainActivity.login_flag = 2;
										} else {
											task = new Task(url,params,type,0);
											baseLogin();
										}
									} else if(object.getString("code").equals("0111")){
									} else {
										msg.obj = object.getString("code")+"    "+object.getString("msg");
										msg.what = TaskType.ERROR;
									}
									break;
							}
							requestHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override public void onErrorResponse(VolleyError error) {
						Message msg = new Message();
						msg.obj = "网络异常";
						msg.what = TaskType.ERROR;
						requestHandler.sendMessage(msg);
					}

				}){
			@Override public Map<String, String> getHeaders() throws AuthFailureError {
				Log.i("header", application.getHeader().toString());
				return application.getHeader();
			}
			@Override protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

			@Override protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String cookie = response.headers.get("Set-Cookie");
				if(cookie != null){
					Log.i("cookies",cookie);
					String[] cookies = cookie.split(";");
					SPUtils.put(application, "cookie", cookies[0]);
				}

				return super.parseNetworkResponse(response);
			}
		};
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(application);
		}
		mRequestQueue.add(stringRequest);
	}

	public void getStringVolley(final String url,  final Map<String, String> params, final int type, final int object_type){
		Log.i("url",Urls.HOST+url);
		Log.i("params",params.toString());
		StringRequest stringRequest = new StringRequest(Request.Method.POST,Urls.HOST+url,
				new Response.Listener<String>() {
					@Override public void onResponse(String response) {
						Log.i("response",response);
						try {
							Message msg = new Message();
							JSONObject object = new JSONObject(response);
							switch (object.getInt("status")){
								case 0:
									// object_type 0: "data" is an object, 1: "data" is an array
									if(object_type == 0){
										msg.obj = object.getJSONObject("data").toString();
									}else if(object_type == 1){
										msg.obj = object.getJSONArray("data").toString();
									}
									msg.what = type;
									break;
								case 1:
									if(object.getString("code").equals("0001")){
										SPUtils.put(application,"login",false);
										if(SPUtils.get(application,"login_name","").equals("")){
											MainActivity.login_flag = 1;
										} else {
											task = new Task(url,params,type,object_type);
											baseLogin();
										}
									} else if(object.getString("code").equals("0111")){
									} else {
										msg.obj = object.getString("code")+"    "+object.getString("msg");
										msg.what = TaskType.ERROR;
									}
									break;
							}
							requestHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override public void onErrorResponse(VolleyError error) {
						Log.i("VolleyRequestError", String.valueOf(error.getMessage()));
					}
				}){
			@Override public Map<String, String> getHeaders() throws AuthFailureError {
				Log.i("header", application.getHeader().toString());
				return application.getHeader();
			}
			@Override protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
			@Override protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String cookie = response.headers.get("Set-Cookie");
				if(cookie != null){
					Log.i("cookies",cookie);
					String[] cookies = cookie.split(";");
					SPUtils.put(application, "cookie", cookies[0]);
				}

				return super.parseNetworkResponse(response);
			}
		};
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(application);
		}
		mRequestQueue.add(stringRequest);
	}

	public void uploadImage(String url, String fileName, File file, HashMap<String, String> map, final int type) {
		MultipartRequest multipartRequest = new MultipartRequest(Urls.HOST + url,
				new Response.ErrorListener() {
					@Override public void onErrorResponse(VolleyError error) {
						Log.v("uploadImage","error");
						Message msg = new Message();
						msg.what = TaskType.TIMEOUT;
						requestHandler.sendMessage(msg);
					}
				}, new Response.Listener<String>() {
			@Override public void onResponse(String response) {
				Log.i("response", response);
				try {
					Message msg = new Message();
					JSONObject object = new JSONObject(response);
					switch (object.getInt("status")){
						case 0:
							msg.obj = FileImage.getImage(object.getJSONObject("data").toString());
							msg.what = type;
							break;
						case 1:
							msg.obj = object.getString("code")+"    "+object.getString("msg");
							msg.what = TaskType.ERROR;
							break;
					}
					requestHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, fileName, file, map) {
			@Override public Map<String, String> getHeaders() throws AuthFailureError {
				return application.getHeader();
			}
		};
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(application);
		}
		mRequestQueue.add(multipartRequest);
	}



	public static class MyHandler extends Handler {
		private final WeakReference<BaseFragment> mFragment;

		public MyHandler(BaseFragment fragment) {
			mFragment = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseFragment fragment = mFragment.get();
		}
	}
}
