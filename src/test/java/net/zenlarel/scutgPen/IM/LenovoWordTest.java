/*
 * Checks LenovoWord against the bundled word_lib: conversion between two-byte GB codes and
 * character indexes in both directions, then the words read from one character's record, filtered
 * by type and by count, plus the results for an empty record and a missing file.
 */
package net.zenlarel.scutgPen.IM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The association dictionary's records and the GB2312 index conversion. */
public class LenovoWordTest {
	private final LenovoWord dictionary = new LenovoWord();

	@Test
	public void gbCodeAndIndexConvertBothWaysAcrossTheGap() {
		// The expected values fit 94 codes per row from 0xB0A1: 0xD2BB is row 34 and column 26,
		// and 34*94+26 gives 3222. Row 0xD7 ends at 0xF9 (3754), and 0xD8A1 follows at 3755 rather
		// than 3760.
		assertEquals(0, dictionary.GetIndexFromGBChar(0xB0A1));
		assertEquals(3222, dictionary.GetIndexFromGBChar(0xD2BB));
		assertEquals(3754, dictionary.GetIndexFromGBChar(0xD7F9));
		assertEquals(3755, dictionary.GetIndexFromGBChar(0xD8A1));
		// The reverse conversion gives the two bytes swapped, low byte first: 3222 becomes 0xBBD2.
		assertEquals(0xBBD2, dictionary.GetGBCharFromIndex(3222));
		assertEquals(0xF9D7, dictionary.GetGBCharFromIndex(3754));
		assertEquals(0xA1D8, dictionary.GetGBCharFromIndex(3755));
	}

	@Test
	public void wordsOfACharacterAreReadFromItsIndexRecord() throws Exception {
		dictionary.SetWordLibPath("src/main/res/raw/word_lib");
		int yi = dictionary.GetIndexFromGBChar(0xD2BB);
		assertEquals(4, dictionary.CountWordByIndex(yi));
		LenovoWord.ResultClass all = dictionary.getLenovoWord(yi, -1, LenovoWord.LenovoType.ALL);
		assertEquals(4, all.wordCount);
		assertArrayEquals(new int[] { yi, dictionary.GetIndexFromGBChar(0xB8F6), 0, 0 }, all.wordArray[0].uChar);
		assertEquals(2, all.wordArray[0].uCharCount);
		assertEquals(4, all.wordArray[3].uCharCount);
		// Filtering by type splits the four words into three of two characters and one of four; a
		// second argument of 2 returns 2 words.
		assertEquals(3, dictionary.getLenovoWord(yi, -1, LenovoWord.LenovoType.TwoCharOnly).wordCount);
		assertEquals(1, dictionary.getLenovoWord(yi, -1, LenovoWord.LenovoType.FourCharOnly).wordCount);
		assertEquals(2, dictionary.getLenovoWord(yi, 2, LenovoWord.LenovoType.ALL).wordCount);
		// Index 0 has no words: it returns a count of 0 with no array and leaves no extra handle
		// open on the dictionary file.
		int open = openHandles();
		LenovoWord.ResultClass none = dictionary.getLenovoWord(0, -1, LenovoWord.LenovoType.ALL);
		assertEquals(0, none.wordCount);
		assertNull(none.wordArray);
		assertEquals(open, openHandles());
		dictionary.SetWordLibPath("target/no-such.dic");
		assertEquals(-1, dictionary.getLenovoWord(yi, -1, LenovoWord.LenovoType.ALL).wordCount);
	}

	/** How many handles this process holds on the dictionary file. */
	private static int openHandles() throws Exception {
		int n = 0;
		// Counts the /proc/self/fd links whose target ends in the word_lib path; a link that
		// cannot be read is skipped.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				n += Files.readSymbolicLink(fd.toPath()).endsWith("src/main/res/raw/word_lib") ? 1 : 0;
			} catch (Exception e) {
			}
		}
		return n;
	}
}
