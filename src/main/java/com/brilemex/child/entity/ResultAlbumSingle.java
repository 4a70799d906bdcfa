/*
 * Carries only the res and status fields inherited from ResultBase, with a fixed serialVersionUID
 * for Java serialization.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 相册
 */
public class ResultAlbumSingle extends ResultBase implements Serializable {

    private static final long serialVersionUID = -4179490444636930044L;

    public static class Album implements Serializable {

        private static final long serialVersionUID = -4117767744057780784L;
    }
}
