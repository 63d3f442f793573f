package listener;

/**
 * Where the user chose to share on WeChat.
 */
public interface ShareActionListener {
    /**
     * 微信好友: to a friend's chat.
     */
    void onShareToFriends();

    /**
     * 朋友圈: to the moments.
     */
    void onShareToMoments();
}
