/*
 * Checks the scramble text Scrambler builds: move count, moves per line and notation for cubes of
 * 2 to 7 layers, the setting that forbids two turns on one axis in a row, and the shape of the
 * megaminx, pyraminx and square-one scrambles. Each check matches the text against a regular
 * expression, so a stray character fails it.
 */
package com.jaltedex.speedcube;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScramblerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** 2x2x2 and 3x3x3 turn faces, 4x4x4 and 5x5x5 add wide turns, 6x6x6 and 7x7x7 number their inner slices. */
	private static Pattern notation(int layers) {
		// Up to 5 layers group 1 is the face; from 6 layers an optional 2 or 3 slice prefix takes
		// group 1 and the face moves to group 2; each move ends in a space, 2 or prime.
		return Pattern.compile((layers >= 6 ? "([23]?)" : "") + "([DLBURF])" + (layers == 4 || layers == 5 ? "w?" : "") + "[ 2']");
	}

	@Test
	public void eachCubeGetsItsMoveCountLinesAndNotation() {
		int[] counts = { 15, 25, 40, 60, 80, 100 }, perLine = { 8, 9, 10, 10, 10, 10 };
		for (int layers = 2; layers <= 7; layers++) {
			String scramble = new Scrambler(layers, context).GetScramble();
			Pattern notation = notation(layers);
			String[] lines = scramble.split("\n");
			// Lines are the move count over moves per line, rounded up: 25 moves at 9 per line
			// give (25+8)/9 = 3 lines.
			assertEquals(scramble, (counts[layers - 2] + perLine[layers - 2] - 1) / perLine[layers - 2], lines.length);
			int total = 0;
			for (int i = 0; i < lines.length; i++) {
				Matcher move = notation.matcher(lines[i]);
				int onLine = 0;
				while (move.find()) onLine++;
				// Only the last line may be short, as with 9, 9 and 7 moves on 3x3x3.
				assertTrue(scramble, onLine == perLine[layers - 2] || i == lines.length - 1);
				// Removing every match must leave only spaces, so no text falls outside the
				// notation.
				assertEquals(scramble, "", move.replaceAll("").trim());
				total += onLine;
			}
			assertEquals(scramble, counts[layers - 2], total);
		}
	}

	@Test
	public void alwaysChangeAxisNeverTurnsOneAxisTwiceInARow() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("alwayschangeaxis", true).commit();
		for (int layers = 2; layers <= 7; layers++) {
			Matcher move = notation(layers).matcher(new Scrambler(layers, context).GetScramble());
			int lastAxis = -1;
			while (move.find()) {
				// D and U give axis 0, L and R give 1, B and F give 2; the check runs across line
				// breaks too.
				int axis = "DLBURF".indexOf(move.group(layers <= 5 ? 1 : 2)) % 3;
				assertNotEquals(lastAxis, axis);
				lastAxis = axis;
			}
		}
	}

	@Test
	public void megaminxPyraminxAndSquareOneNotation() {
		Scrambler scrambler = new Scrambler(3, context);
		// Seven lines of five D and R pairs, each turned ++ or --, ending with a U turn.
		assertTrue(scrambler.GetMegaMinxScramble().matches("((D(\\+\\+|--) R(\\+\\+|--) ){5}U[ ']\n){7}"));
		String pyraminx = scrambler.GetPyraminxScramble();
		assertTrue(pyraminx, pyraminx.matches("([lrbu][' ][ \n]){0,4}([LRBU][' ][ \n])+"));
		// 20 moves of three characters each, ten per line, so the line breaks fall at indexes 29
		// and 59, with up to four lowercase tip moves first.
		assertEquals(pyraminx, 60, pyraminx.length());
		assertEquals("\n\n", "" + pyraminx.charAt(29) + pyraminx.charAt(59));
		String squareOne = scrambler.GetSq1Scramble();
		// Each number is two characters wide, -1 to -5 or a space and 0 to 6; pairs are split by a
		// space or line break, with none after the last.
		assertTrue(squareOne, squareOne.matches("(\\((-[1-5]| [0-6]),(-[1-5]| [0-6])\\)[ \n])*\\((-[1-5]| [0-6]),(-[1-5]| [0-6])\\)"));
	}
}
