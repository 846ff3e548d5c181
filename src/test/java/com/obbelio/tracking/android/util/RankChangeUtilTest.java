/*
 * Checks RankChangeUtil.getRankIn24Hour on hand-built entities. boat() gives every status rank 5
 * except the indices it is told to set. Each call passes the current index and the tic in minutes,
 * which fixes the earlier status being compared and the {sign, places} result expected.
 */
package com.obbelio.tracking.android.util;

import com.obbelio.tracking.model.Entity;
import com.obbelio.tracking.model.Status;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

/**
 * Results are {sign, places}: 1 climbed, -1 dropped, -3 unchanged, -2 lost.
 */
public class RankChangeUtilTest {

	/** n statuses of rank 5, except rank at[i + 1] at index at[i]. */
	private static Entity boat(int n, int... at) {
		List<Status> statuses = new ArrayList<Status>();
		for (int i = 0; i < n; i++) {
			statuses.add(new Status());
			statuses.get(i).setRank(5);
		}
		// Values are read as (index, rank) pairs, so an odd-length tail throws
		// ArrayIndexOutOfBoundsException, and a later pair for the same index wins.
		for (int i = 0; i < at.length; i += 2) {
			statuses.get(at[i]).setRank(at[i + 1]);
		}
		Entity e = new Entity();
		e.setStatuses(statuses);
		return e;
	}

	@Test
	public void comparesWithTheRank24HoursEarlier() {
		// Hourly tic: 24 statuses back
		assertArrayEquals(new int[] {1, 4}, RankChangeUtil.getRankIn24Hour(boat(30, 5, 7, 29, 3), 29, 60));
		// Index 29 with a 60-minute tic looks back to index 5, which has rank 7, so a current rank
		// of 9 is a drop of 2 places.
		assertArrayEquals(new int[] {-1, 2}, RankChangeUtil.getRankIn24Hour(boat(30, 5, 7, 29, 9), 29, 60));
		assertArrayEquals(new int[] {-3, 0}, RankChangeUtil.getRankIn24Hour(boat(30, 5, 7, 29, 7), 29, 60));
		// 20-minute tic: 72 statuses back
		assertArrayEquals(new int[] {1, 1}, RankChangeUtil.getRankIn24Hour(boat(73, 0, 3, 72, 2), 72, 20));
		// Less than a day raced: the first status
		assertArrayEquals(new int[] {-1, 6}, RankChangeUtil.getRankIn24Hour(boat(3, 0, 2, 2, 8), 2, 60));
	}

	/**
	 * Index 29 looks back to index 5. The -1 ranks at indices 5 and 4 are passed over toward the
	 * start, so rank 6 at index 3 against 3 now is a climb of 3.
	 */
	@Test
	public void unknownRankFallsBackToAnEarlierOne() {
		// Ranks at 5 and 4 unknown: the one at 3 counts, not the later one at 6
		assertArrayEquals(new int[] {1, 3}, RankChangeUtil.getRankIn24Hour(boat(30, 3, 6, 4, -1, 5, -1, 6, 1, 29, 3), 29, 60));
		// None known before (the start placeholder)
		assertArrayEquals(new int[] {-2, -2}, RankChangeUtil.getRankIn24Hour(boat(3, 0, -1, 1, -1, 2, 4), 2, 60));
	}
}
