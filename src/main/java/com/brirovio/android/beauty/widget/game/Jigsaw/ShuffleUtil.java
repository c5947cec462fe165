/*
 * Builds a random ordering of the indices 0 to numPieces minus one by drawing each next value at
 * random from a shrinking list of the values not yet used.
 */
package com.brirovio.android.beauty.widget.game.Jigsaw;

import java.util.LinkedList;

/**
 * 打乱算法工具类
 */
public final class ShuffleUtil {
    /**
     * 随机生成打乱顺序
     *
     * @param numPieces 数量
     * @return 生成打乱顺序
     */
    public static int[] randomPermutation(int numPieces) {
        LinkedList<Integer> numList = new LinkedList<Integer>();

        for (int i = 0; i < numPieces; i++) {
            numList.add(i);
        }

        int[] permutation = new int[numPieces];
        int listLength = numPieces;

        for (int i = 0; i < numPieces; i++) {
            // The index is floor of a value in [0,1) times listLength, so it always lands inside
            // the list; for 3 pieces the draws come from 3, then 2, then 1 remaining values.
            permutation[i] = numList.remove((int) (Math.random() * listLength));
            listLength--;
        }

        return permutation;
    }
}
