package com.brilemex.child.helper;

/**
 * Told by a media list adapter after a like or unlike of one of its items succeeded.
 */
public interface PraiseHandler {
    /**
     * @param type      what was done, e.g. "upvote" or "downvote"
     * @param medias_id the media id, 0 when the adapter leaves it to pos
     * @param pos       the item's position in the adapter
     * @param refresh   whether the list should be redrawn
     */
    void onPraiseListener(String type, int medias_id, int pos, boolean refresh);
}
