/*
 * Binds doctor articles to list rows and serves as the data adapter for a paging loader, which
 * hands it each page as response text. Each page is parsed and appended to the rows. Its page
 * number is written back into the shared ApiRequest, so the next load continues from there. Voice
 * clips are cached to disk and played through a single MediaPlayer, which is released before any
 * new clip starts.
 */
package com.elvalia.yiban.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.base.ApiRequest;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.Article;
import com.elvalia.yiban.model.ArticlePage;
import com.elvalia.yiban.utils.CacheUtil;
import com.elvalia.yiban.utils.MD5;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.shizhefei.mvc.IDataAdapter;

import java.io.File;
import java.util.List;

/**
 * 文章列表，由分页加载器按页填充。收藏、删除交给 activity.refresh("collect"/"delete", id, 位置)，
 * 每页到达后 refresh("all", ArticlePage)，刷新时先 refresh("refresh")。
 */
public class ArticleAdapter extends ListCommonAdapter<Article> implements IDataAdapter<String> {

	private AppContext application;
	private BaseActivity activity;
	private ApiRequest request;
	private String data;
	private MediaPlayer mediaPlayer;

	public ArticleAdapter(AppContext application, List<Article> articles, Context context,
						  BaseActivity activity, ApiRequest request) {
		super(context, R.layout.item_article_row, articles);
		this.application = application;
		this.activity = activity;
		this.request = request;
	}

	@Override
	public void notifyDataChanged(String data, boolean isRefresh) {
		this.data = data;
		if (isRefresh) {
			mDatas.clear();
			activity.refresh("refresh");
		}
		ArticlePage page = ArticlePage.getPage(data);
		mDatas.addAll(page.getList());
		request.setPage(page.getPage());
		notifyDataSetChanged();
		activity.refresh("all", page);
	}

	@Override
	public String getData() {
		return data;
	}

	@Override
	public void convert(final ViewHolder holder, final Article article) {
		// doc_info is split on "|" and its first part is shown as the name. A string with no "|"
		// yields the whole string as info[0].
		String[] info = article.getDoc_info().split("\\|");
		holder.setImageURI(R.id.article_row_head, Urls.getHeadUrl(article.getDoc_id()));
		holder.setText(R.id.article_row_name, info[0]);
		holder.setText(R.id.article_row_time, StringUtils.friendly_time(StringUtils.getDateToString2(article.getAdd_time())));
		// An empty title or image string hides that view. Only the first comma-separated image is
		// shown: for "a.jpg,b.jpg" that is a.jpg.
		holder.setVisible(R.id.article_row_title, !article.getTitle().equals(""));
		holder.setText(R.id.article_row_title, article.getTitle());
		holder.setText(R.id.article_row_info, article.getInfo());
		holder.setVisible(R.id.article_row_img, !article.getImgs().equals(""));
		if (!article.getImgs().equals("")) {
			holder.setImageURI(R.id.article_row_img, Urls.getImgUrl(article.getImgs().split(",")[0]));
		}
		// voice 为 "0" 是图文，否则是语音文件 id
		holder.setVisible(R.id.article_row_voice, !article.getVoice().equals("0"));
		holder.setOnClickListener(R.id.article_row_voice, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVoice(Urls.getMp3Url(article.getVoice()));
			}
		});
		// An is_collect of 0 offers "collect", and any other value offers "cancel collect".
		holder.setText(R.id.article_row_collect, article.getIs_collect() == 0 ? "收藏" : "取消收藏");
		holder.setOnClickListener(R.id.article_row_collect, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.refresh("collect", article.getId(), holder.getItemPosition());
			}
		});
		// 只能删除自己发的
		holder.setVisible(R.id.article_row_delete, article.getDoc_id().equals(SPUtils.get(application, "login_user_id", "")));
		holder.setOnClickListener(R.id.article_row_delete, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.refresh("delete", article.getId(), holder.getItemPosition());
			}
		});
	}

	/**
	 * 有缓存直接播放，没有先下载再播放
	 */
	private void playVoice(final String url) {
		// Releasing any clip that is still playing keeps at most one clip playing at a time.
		stop();
		if (CacheUtil.checkSoundExist(url)) {
			play(url);
		} else {
			// Whatever message the download sends back, play is attempted. If the file is still
			// missing, prepare throws and play only logs the exception.
			CacheUtil.downloadSoundFile(application, url, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					play(url);
				}
			});
		}
	}

	private void play(String url) {
		try {
			mediaPlayer = new MediaPlayer();
			// The clip is read from the cache folder under the MD5 of its URL, so each URL maps to
			// exactly one cached file.
			mediaPlayer.setDataSource(new File(CacheUtil.SOUND_PATH, MD5.MD5Encode(url)).getPath());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
