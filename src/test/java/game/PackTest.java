/*
 * Loads the packed data files from RV.fileList and cross-checks them. Every SMS level must allow
 * three stars. Each frame mission must point at an existing SMS level, story or battle according
 * to its type. Each of the twelve date spots must start with a known story.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import game.data.DBattle;
import game.data.DMFrame;
import game.data.DSMS;
import game.data.DStory;
import game.root.RF;
import game.root.RV;

import meltera.rt.IRWFile;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class PackTest extends GameTest {
	IRWFile file(String name) throws Exception {
		// A missing file fails assertNotNull with its name in the message.
		byte[] b = RV.fileList.get(name);
		assertNotNull(name, b);
		return new IRWFile(b);
	}

	@Test
	public void theDataFilesParseEveryMissionAndDateNamesItsContentAndEachSmsCanWinThreeStars() throws Exception {
		boot();
		DMFrame frame = new DMFrame(file("data/MFrame.mbf")), dates = new DMFrame(file("data/MDate.mbf"));
		DSMS sms = new DSMS(file("data/MSms.mbf"));
		DStory story = new DStory(file("data/MStory.bin"));
		DBattle battle = new DBattle(file("data/MBattle.mbf"));
		Set<Integer> smsIds = new HashSet<>(), storyIds = new HashSet<>(), types = new HashSet<>();
		for (DSMS.DMapInfo m : sms.list) {
			smsIds.add(m.id);
			int best = 0; // SSMS gives points / 100 stars: the best replies must win three
			for (DSMS.DEvent e : m.list) {
				int max = 0;
				for (DSMS.DIf c : e.dif)
					max = Math.max(max, c.add);
				best += max;
			}
			assertTrue("three stars in SMS " + m.id, best >= 300);
		}
		for (DStory.DMapInfo m : story.maps)
			storyIds.add(m.Id);
		assertTrue("the prologue", storyIds.contains(1));
		for (DMFrame.Chap c : frame.list.get(0).list)
			for (DMFrame.data m : c.list) {
				types.add(m.type);
				// Type 2 looks up a battle, type 0 an SMS level and any other type a story. For
				// example, a type 0 entry with typeId 1 passes only if SMS 1 was parsed.
				assertTrue(m.id + "", m.type == 2 ? battle.findBattle(m.typeId) != null : (m.type == 0 ? smsIds : storyIds).contains(m.typeId));
			}
		assertEquals(3, types.size());
		int spots = 0;
		for (DMFrame.Chap c : dates.list.get(0).list) {
			spots++;
			assertTrue(storyIds.contains(c.list.get(0).typeId));
		}
		assertEquals(12, spots);
		assertNotNull(RF.loadBitmap("mission/fight/num.png"));
	}
}
