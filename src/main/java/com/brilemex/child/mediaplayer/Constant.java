/*
 * Defines int play-mode codes and string names, mostly under the childedu.action. prefix, for
 * playback, download, upload, dubbing, ad and purchase events, plus one intent key. Only constant
 * values are held. Matching is by exact, case-sensitive string, so each value must be kept as
 * written even where it differs from its field name.
 */
package com.brilemex.child.mediaplayer;

public class Constant {
	/**
	 * The play modes are plain ints 0, 1 and 2. They are separate from the ACTION_AUTO_NEXT and
	 * ACTION_RANDOM_NEXT strings that share their wording.
	 */
	public static final int PLAY_MODE_AUTO_NEXT = 0;
	public static final int PLAY_MODE_RANDOM_NEXT = 1;
	public static final int PLAY_MODE_PLAY_ONCE = 2;

	public static final String ACTION_PLAY = "childedu.action.PLAY";// 播放
	public static final String ACTION_PAUSE = "childedu.action.PAUSE";// 暂停
	public static final String ACTION_STOP = "childedu.action.STOP";// 退出
	public static final String ACTION_NEXT = "childedu.action.NEXT";// 下一曲
	public static final String ACTION_PREVIOUS = "childedu.action.PREVIOUS";// 上一曲
	public static final String ACTION_SEEK = "childedu.action.SEEK";// 拖动进度条
	public static final String ACTION_UPDATE = "childedu.action.UPDATE";// 更新信息
	public static final String ACTION_UPDATE_TIME = "childedu.action.UPDATE_TIME";// 更新时间
	public static final String ACTION_FIND = "childedu.action.FIND";// 查看
	/**
	 * The field is spelled JUMR but its value ends in JUMP. Only the value counts when matching,
	 * and JUMP_OTHER is a separate name.
	 */
	public static final String ACTION_JUMR = "childedu.action.JUMP";// 跳转
	public static final String ACTION_JUMR_OTHER = "childedu.action.JUMP_OTHER";// 跳转
	public static final String ACTION_PLAY_INIT = "childedu.action.PLAY_INIT";// 初始化
	public static final String ACTION_UPDATE_ALL = "childedu.action.UPDATE_ALL";// 更新信息
	/**
	 * The value ends in STAR_THREA, one letter shorter than the field name, so code that matches
	 * by literal string must copy the value.
	 */
	public static final String ACTION_STAR_THREAD = "childedu.action.STAR_THREA";// 网络线程启动
	public static final String ACTION_PLAY_SAME_SONG = "childedu.action.PLAY_SAME_SONG";// 播放同一首歌
	public static final String ACTION_DISS_DIALOG = "childedu.action.DISSDIALOG";// 取消进行条
	public static final String ACTION_CONTINUE_PLAY = "childedu.action.CONTINUE_PLAY";// 继续播放
	/**
	 * This suffix is lowercase, unlike every other value here, and it differs from
	 * ACTION_UPDATE_LRC.
	 */
	public static final String ACTION_LRC = "childedu.action.lrc";// 歌词
	public static final String ACTION_SERVICESTOPED = "childedu.action.SERVICESTOPED";// 播放服务停止
	public static final String ACTION_LISTCHANGED = "childedu.action.LISTCHANGED";// 播放列表改变
	public static final String ACTION_BUFFERING_UPDATE = "childedu.action.BUFFERING_UPDATE";
	public static final String ACTION_MEDIA_END_LOAD = "childedu.action.END_LOAD";

	/**
	 * The _CLICK variants are distinct from ACTION_PREVIOUS and ACTION_NEXT, so a match on one
	 * value never matches the other.
	 */
	public static final String ACTION_PREVIOUS_CLICK = "childedu.action.PREVIOUS_CLICK";// 上一曲
	public static final String ACTION_NEXT_CLICK = "childedu.action.NEXT_CLICK";// 下一曲
	public static final String ACTION_KEEP_PAUSE = "childedu.action.KEEP_PAUSE";// 停
	public static final String ACTION_KEEP_STOP = "childedu.action.KEEP_STOP";// 停
	public static final String ACTION_INDEX_PAUSE = "childedu.action.INDEX_PAUSE";// 暂停
	public static final String ACTION_INDEX_STOP = "childedu.action.INDEX_STOP";// 停
	public static final String ACTION_INDEX_PLAY = "childedu.action.INDEX_PLAY";// 播放
	public static final String ACTION_NET_PLAY = "childedu.action.NET_PLAY";// 播放

	public static final String ACTION_INDEX_START = "childedu.action.INDEX_START";	// 开始音频
	/**
	 * The value reads PALY_MODE, not the field's PLAYMODE.
	 */
	public static final String ACTION_SET_PLAYMODE = "childedu.action.PALY_MODE";// 切换播放模式
	public static final String ACTION_AUTO_NEXT = "childedu.action.AUTO_NEXT";// 换播放模式为自动下一首
	public static final String ACTION_RANDOM_NEXT = "childedu.action.RANDOM_NEXT";// 换播放模式为随机下一首
	public static final String ACTION_UPDATE_LRC = "childedu.action.UPDATE_LRC";// 歌词
	/**
	 * The value carries the ACTON_ spelling, and ACTION_UPDATE_MEDIA_SHOW below uses ACION_ in the
	 * same way.
	 */
	public static final String ACTION_UPDATE_MSG = "childedu.action.ACTON_UPDATE_MSG";
	/**
	 * Unlike the rest, this is a key for an extra value and has no childedu.action. prefix.
	 */
	public static final String INTENT_KEY_IS_MEDIA_PLAYER_PAGE = "is_media_player_page";// 播放器页面的标志
	public static final String ACTION_NETWORK_CHANGE = "childedu.action.NETWORK_CHANGE";// 切换网络

	public static final String ACTION_AUDIO_PLAY_AMOUNT_DUE = "childedu.action.AUDIO_PLAY_AMOUNT_DUE";// 到达音频数量上限
	public static final String ACTION_VIDEO_PLAY_AMOUNT_DUE = "childedu.action.VIDEO_PLAY_AMOUNT_DUE";// 到达视频数量上限
	public static final String ACTION_AUDIO_SLEEP_MODE_SETTING = "childedu.action.AUDIO_SLEEP_MODE_SETTING";// 音频休眠模式设置
	public static final String ACTION_RESET_AD = "childedu.action.RESET_AD";// 重置广告

	public static final String ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE = "childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE";// 更新VIP
	/**
	 * The value drops DOWNLOAD from the field name, as does ACTION_DOWNLOAD_NETWORK_ERROR, while
	 * the other download values keep it.
	 */
	public static final String ACTION_DOWNLOAD_LINK_ERROR = "childedu.action.ACTION_LINK_ERROR";
	public static final String ACTION_DOWNLOAD_START = "childedu.action.ACTION_DOWNLOAD_START";
	public static final String ACTION_DOWNLOAD_UPDATE = "childedu.action.ACTION_DOWNLOAD_UPDATE";
	public static final String ACTION_DOWNLOAD_FINISH = "childedu.action.ACTION_DOWNLOAD_FINISH";
	public static final String ACTION_UPDATE_MEDIA_SHOW = "childedu.action.ACION_UPDATE_MEDIA_SHOW";
	public static final String ACTION_DOWNLOAD_NETWORK_ERROR = "childedu.action.ACTION_NETWORK_ERROR";
	public static final String ACTION_DOWNLOAD_FILE_NOT_EXIST = "childedu.action.ACTION_DOWNLOAD_FILE_NOT_EXIST";

	public static final String ACTION_UPLOAD_VIDEO_FAIL = "childedu.action.ACTION_UPLOAD_VIDEO_FAIL";// 视频上传进度更新状态：失败
	public static final String ACTION_UPLOAD_VIDEO_INITIATE = "childedu.action.ACTION_UPLOAD_VIDEO_INITIATE";// 视频上传进度更新状态：发起
	public static final String ACTION_UPLOAD_VIDEO_SUCCESS = "childedu.action.ACTION_UPLOAD_VIDEO_SUCCESS";// 视频上传进度更新状态：成功
	public static final String ACTION_AUDIO_RECORD_ERROR = "childedu.action.ACTION_AUDIO_RECORD_ERROR";// 配音录制出错
	public static final String ACTION_DUBBING_UPDATE = "childedu.action.ACTION_DUBBING_UPDATE";// 配音更新

	public static final String ACTION_PLAY_NEW   = "childedu.action.PLAY_NEW";// 播放新的音频
	public static final String ACTION_SET_AD_STATE = "childedu.action.ACTION_SET_AD_STATE";// 设置广告的状态：是否播放完毕
	public static final String ACTION_UNLOCK_MEDIA = "childedu.action.ACTION_UNLOCK_MEDIA";// 付费内容购买完成
}
