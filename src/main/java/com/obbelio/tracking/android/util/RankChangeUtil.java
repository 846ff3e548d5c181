package com.obbelio.tracking.android.util;

import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.model.Entity;
import com.obbelio.tracking.model.Status;

public class RankChangeUtil {

    /**
     * Static method which return the value and the sign of the difference between the two ranks 24 hours in a row.
     * @param entity
     * @param actualPos
     * @param tic
     * @return an array with posSign and changeRank.
     */
    public static int[] getRankIn24Hour(Entity entity, int actualPos, int tic) {
        int posSign, changeRank;
        // Index must be in range for the entity's statuses, or get throws
        // IndexOutOfBoundsException.
        int actualRank = entity.getStatuses().get(actualPos).getRank();

        // Number of tic status needed to make a 24hours timeline.
        int timeTo24H = ApplicationConstants.MINUTES_PER_DAY / tic;
        // Position of the status 24 hours before, or the first status if there is none.
        int previousPos = actualPos-timeTo24H >= 0 ? actualPos-timeTo24H : 0;
        int previousRank = entity.getStatuses().get(previousPos).getRank();
        // When previousRank == -1, it indicates that the rank 24 hours before isn't available
        if (verifyRank(previousRank)) {
            changeRank = Math.abs(actualRank - previousRank);
            posSign = comparePositions(actualRank, previousRank);
        } else {
            // Go back through earlier statuses until one has an available rank
            changeRank = -2;
            posSign = ApplicationConstants.POSITION_LOST;
            // Walks back from previousPos towards index 0 and takes the nearest available rank.
            for(int k=previousPos; k>=0; k--) {
                int rank = entity.getStatuses().get(k).getRank();
                if(verifyRank(rank)) {
                    changeRank = Math.abs(actualRank - rank);
                    posSign = comparePositions(actualRank, rank);
                    break;
                }
            }
        }

        // Slot 0 holds the sign and slot 1 the size. For example, actual 3 and earlier 7 give {1,
        // 4}.
        int[] posAndChange = new int[2];
        posAndChange[0] = posSign;
        posAndChange[1] = changeRank;

        return posAndChange;
    }

    /**
     * Compare the value actualRank and previousRank and return the int of their comparison result.
     * @param actualRank
     * @param previousRank
     * @return -1 if the rank decreased in 24 hours, 1 if it increased, -3 if equal.
     */
    private static int comparePositions(int actualRank, int previousRank) {
        int posSign;
        // A lower rank number is a better place, so a smaller current rank means a climb.
        if (actualRank < previousRank) {
            posSign = ApplicationConstants.POSITION_UP; // == Impact we can go up the ranking
        } else if (actualRank > previousRank) {
            posSign = ApplicationConstants.POSITION_DOWN; // == Impact we can go down the ranking
        } else {
            posSign = -3;
        }
        return posSign;
    }

    /**
     * Only -1 marks an unavailable rank; any other value, including 0, counts as available.
     */
    private static boolean verifyRank(int rank) {
        return rank != -1;
    }

}
