package com.velmevel.filebrowserblack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class BrowseTest extends AppTest {

	@Test
	public void startListsTheCardAtHomeAndOpeningItListsItsFiles() throws Exception {
		file("b.txt", "bb");
		file("Docs/a.txt", "a");
		start();
		assertEquals(Arrays.asList("Internal"), rows());
		assertTrue(drawn().contains("Home"));
		tap("Internal");
		assertEquals(Arrays.asList("Docs", "b.txt"), rows());
	}
}
