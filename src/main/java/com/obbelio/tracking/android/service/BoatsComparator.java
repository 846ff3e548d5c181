/*
 * Orders entities alphabetically by category code, then by the rank in each entity's first status.
 * So "Class 1" boats come before "Class 2" boats, and within one class rank 0 comes before rank 3.
 */
package com.obbelio.tracking.android.service;

import com.obbelio.tracking.model.Entity;

import java.util.Comparator;

public class BoatsComparator implements Comparator<Entity> {

	@Override
	public int compare(Entity lhs, Entity rhs) {
		int result = 0;
		// If either side lacks a category, a code or statuses, the pair compares as equal.
		if ((lhs.getCategory() != null) && (rhs.getCategory() != null)) {
			if ((lhs.getCategory().getCode() != null) && (rhs.getCategory().getCode() != null)) {
				result = lhs.getCategory().getCode().compareTo(rhs.getCategory().getCode());
				if ((result == 0) && (lhs.getStatuses() != null) && (lhs.getStatuses().size() > 0) &&
						(rhs.getStatuses() != null) && (rhs.getStatuses().size() > 0)) {
					result = lhs.getStatuses().get(0).getRank() - rhs.getStatuses().get(0).getRank();
				}
			}
		}
		return result;
	}
	

}
