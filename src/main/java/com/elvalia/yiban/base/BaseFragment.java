/*
 * Base fragment that, in onCreate, stores the host activity, the application, a cache and dialog
 * and popup helpers, and in onAttach requires the host to implement OnFragmentInteractionListener.
 * Requests and uploads are forwarded to the host BaseActivity along with whatever requestHandler
 * holds at call time. MyHandler keeps only a weak reference to its fragment.
 */
package com.elvalia.yiban.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.utils.DialogUtils;
import com.elvalia.yiban.utils.PopUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BaseFragment extends Fragment {

	public BaseActivity baseActivity;
	public AppContext application;
	private OnFragmentInteractionListener mListener;
	public MyHandler requestHandler;
	public DialogUtils mDialogUtils;
	public PopUtils mPopUtils;
	public ACache mCache;

	public BaseFragment() {
	}
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These casts assume the host activity is a BaseActivity and its application an
		// AppContext; any other host throws ClassCastException here.
		application = (AppContext) getActivity().getApplication();
		baseActivity = (BaseActivity) getActivity();
		mCache = ACache.get(getActivity());
		mDialogUtils = new DialogUtils((BaseActivity) getActivity(), application);
		mPopUtils = new PopUtils((BaseActivity) getActivity(), application);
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
			// Fails fast when attached to a host that cannot receive interaction events.
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}
	@Override public void onResume() {
		super.onResume();
	}
	@Override public void onPause() {
		super.onPause();
	}
	@Override public void onStop() {
		super.onStop();
	}
	@Override public void onDetach() {
		super.onDetach();
		// Cleared on detach so onFragmentInteraction becomes a no-op instead of calling a detached
		// host.
		mListener = null;
	}

	public void getStringVolley(final String url, final Map<String, String> params, final int type){
		// When the caller gives no object_type, -1 is passed in its place.
		baseActivity.request(url, params, type, -1, requestHandler);
	}

	public void getStringVolley(final String url,  final Map<String, String> params, final int type, final int object_type){
		baseActivity.request(url, params, type, object_type, requestHandler);
	}

	public void uploadImage(String url, String fileName, File file, HashMap<String, String> map, final int type) {
		baseActivity.upload(url, fileName, file, map, type, requestHandler);
	}



	public static class MyHandler extends Handler {
		/**
		 * The weak reference lets the fragment be garbage collected while messages are still
		 * queued.
		 */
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
