/*
 * JUnit 3 tests for BoatsComparator. One test sorts two boats from different categories, one sorts
 * two boats of the same category by rank, and one checks that a missing category code gives a tie
 * from either side. Each test builds its entities with createEntity, which gives every entity
 * exactly one status.
 */
package com.obbelio.tracking.android.service;

import com.obbelio.tracking.model.Category;
import com.obbelio.tracking.model.Entity;
import com.obbelio.tracking.model.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

public class BoatsComparatorTest extends TestCase {
	
	public void testCompareToDifferentCategories() throws Exception { 
		BoatsComparator comparator = new BoatsComparator();
		
		Category cat1 = new Category();
		cat1.setCode("Class 1");
		
		Category cat2 = new Category();
		cat2.setCode("Class 2");
		
		List<Entity> entities = new ArrayList<Entity>();
		// The entities are added in reverse order, so a passing sort must move id 2 first: "Class
		// 1" comes before "Class 2" because the character '1' comes before '2'.
		Entity entity1 = createEntity(1, cat2, 0);
		entities.add(entity1);
		Entity entity2 = createEntity(2, cat1, 0);
		entities.add(entity2);
		
		Collections.sort(entities, comparator);
		assertEquals("Wrong boats comparison: categories are not considered", 2, entities.get(0).getId());
	}

	public void testCompareToDiffRanks() throws Exception { 
		BoatsComparator comparator = new BoatsComparator();
		
		Category cat1 = new Category();
		cat1.setCode("Class 1");
		
		List<Entity> entities = new ArrayList<Entity>();
		// The codes are equal, so compare returns rank 3 minus rank 0, which is 3, and id 2 goes
		// first.
		Entity entity1 = createEntity(1, cat1, 3);
		entities.add(entity1);
		Entity entity2 = createEntity(2, cat1, 0);
		entities.add(entity2);
		
		Collections.sort(entities, comparator);
		assertEquals("Wrong boats comparison: ranks are not considered", 2, entities.get(0).getId());
	}

	public void testCompareToCategoryWithoutCode() throws Exception {
		Category cat1 = new Category();
		cat1.setCode("Class 1");
		// A category without a code compares as equal, from either side
		BoatsComparator comparator = new BoatsComparator();
		assertEquals(0, comparator.compare(createEntity(1, cat1, 3), createEntity(2, new Category(), 0)));
		assertEquals(0, comparator.compare(createEntity(2, new Category(), 0), createEntity(1, cat1, 3)));
	}

	/**
	 * The single status carries the rank that BoatsComparator reads from the first status; no
	 * other status field is set.
	 */
	private Entity createEntity(int id, Category cat, int rank) {
		Entity entity = new Entity();
		entity.setId(id);
		entity.setCategory(cat);
		List<Status> statuses = new ArrayList<Status>();
		Status status = new Status();
		status.setRank(rank);
		statuses.add(status);
		entity.setStatuses(statuses);
		
		return entity;
	}
}
