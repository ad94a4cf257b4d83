/*
 * Checks how FertRecipe keeps (object, season) items. contains needs both to match, removing a
 * pair drops only its first match, removing a season drops all its items, and unseason clears
 * their season. It then checks the JSON that save writes. JUnit makes a new instance for each test
 * method, so every test starts with an empty recipe.
 */
package com.evreto.server.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.ID;

import org.junit.Test;

/**
 * Seasoned (object, season) items, through a fertilizer recipe; and the recipe's saved form.
 */
public class SeasonedTest {

	private final ID dream = new ID(1234);
	/**
	 * Object 32:1 of device 1234, which stored items report as the oid "32:1".
	 */
	private final ID tomatoes = new ID(dream, 32, 1);
	private final ID orchard = new ID(dream, 32, 2);
	/**
	 * Items keep the season by the id given first, "s1".
	 */
	private final Season spring = new Season("s1", "Spring", 1000L, 2000L);
	private final Season summer = new Season("s2", "Summer", 2000L, 3000L);
	private final FertRecipe recipe = new FertRecipe(7, "Tomato mix");

	@Test
	public void containsMatchesObjectAndSeason() {
		recipe.add(tomatoes, spring);

		assertTrue(recipe.contains(tomatoes, spring));
		assertFalse(recipe.contains(tomatoes, summer));
		assertFalse(recipe.contains(orchard, spring));
		assertEquals("32:1", recipe.getItems().get(0).getOid());
		assertEquals("s1", recipe.getItems().get(0).getSeason());
	}

	@Test
	public void removingAPairTakesOnlyTheFirstMatch() {
		recipe.add(tomatoes, spring);
		// The same pair may be added twice and then counts as two items.
		recipe.add(tomatoes, spring);
		recipe.add(orchard, spring);

		recipe.remove(tomatoes, spring);
		assertEquals(2, recipe.getItems().size());
		assertTrue(recipe.contains(tomatoes, spring));

		recipe.remove(tomatoes, spring);
		assertFalse(recipe.contains(tomatoes, spring));
		assertTrue(recipe.contains(orchard, spring));
	}

	@Test
	public void removingASeasonDropsAllItsItems() {
		recipe.add(tomatoes, spring);
		recipe.add(orchard, spring);
		recipe.add(tomatoes, summer);

		assertTrue(recipe.remove(spring));
		assertEquals(1, recipe.getItems().size());
		assertTrue(recipe.contains(tomatoes, summer));
		// Returns false once no item has that season.
		assertFalse(recipe.remove(spring));
	}

	@Test
	public void unseasonKeepsTheItemsWithoutTheSeason() {
		recipe.add(tomatoes, spring);
		recipe.add(orchard, summer);

		assertTrue(recipe.unseason(spring));
		assertEquals(2, recipe.getItems().size());
		// The item stays in place with its season cleared, so it no longer matches spring.
		assertEquals("", recipe.getItems().get(0).getSeason());
		assertFalse(recipe.contains(tomatoes, spring));
		assertTrue(recipe.contains(orchard, summer));
		assertFalse(recipe.unseason(spring));
	}

	@Test
	public void saveWritesNameAndEveryFigure() {
		recipe.setGravity(1.25f);
		recipe.setNpercent(12f);
		recipe.setPpercent(6f);
		recipe.setKpercent(18f);
		recipe.setPcoef(0.5f);
		recipe.setM1(1f);
		recipe.setM2(2f);
		recipe.setM3(3f);
		recipe.setM4(4f);
		recipe.setM5(5f);
		recipe.setM6(6f);
		// Added so the saved form can be seen to leave items out.
		recipe.add(tomatoes, spring);

		// Default N and K coefficients and dilution; no id, did or items.
		assertEquals("{\"name\":\"Tomato mix\",\"gravity\":1.25,\"npercent\":12.0,\"ppercent\":6.0,"
				+ "\"kpercent\":18.0,\"ncoef\":1.0,\"pcoef\":0.5,\"kcoef\":0.83,\"delution\":100.0,"
				+ "\"m1\":1.0,\"m2\":2.0,\"m3\":3.0,\"m4\":4.0,\"m5\":5.0,\"m6\":6.0}",
				recipe.save().toString());
	}
}
