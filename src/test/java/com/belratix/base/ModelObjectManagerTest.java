/*
 * Checks how ModelObjectManager parses server JSON into StormHashMap trees and registered model
 * classes. It also checks how GameContext.mergeChanges copies a parsed answer into an existing
 * context. parse wraps parseHashMap. The first test registers names in AppConfigBase.nameClassMap
 * before parsing, so an object whose "class" names a registered type becomes that type, while the
 * unregistered "Unknown" stays a map.
 */
package com.belratix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.SlotMachine;
import com.belratix.casual.AppConfigBase;
import com.belratix.casual.models.UserInfo;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelObjectManagerTest {

	private static StormHashMap parse(String json) throws Exception {
		return new ModelObjectManager().parseHashMap(new JSONObject(json));
	}

	@Test
	public void parsesSlotMachineWithWinningLines() throws Exception {
		AppConfigBase.nameClassMap.put("SlotMachine", SlotMachine.class);
		AppConfigBase.nameClassMap.put("SlotMachineWinningLine", SlotMachine.SlotMachineWinningLine.class);
		// The JSON uses single quotes, which org.json's parser accepts.
		StormHashMap answer = parse("{'success':true,'slotMachines':{'3':{'class':'SlotMachine','id':3,'name':'Fruits',"
				+ "'defaultLines':'9','lineProgression':{'1':5,'4':9},'symbols':[{'symbolType':2}],'autoSpinValues':[10,25]}},"
				+ "'spin':{'totalCashWon':5000000000,'linesHit':[{'class':'SlotMachineWinningLine','lineIndex':4,'bonusWon':1,"
				+ "'serializedIndices':'1,4,7'}]},'other':{'class':'Unknown'}}");
		assertTrue(answer.getBoolean("success"));
		SlotMachine machine = (SlotMachine) answer.getDictionary("slotMachines").get("3");
		assertEquals(3, machine.id);
		assertEquals("Fruits", machine.name);
		// defaultLines arrives as the string '9' and is stored in an int field.
		assertEquals(9, machine.defaultLines);
		// Level 5 has no entry in lineProgression; the expected 9 is the value listed for level 4.
		assertEquals(9, machine.maxLinesForLevel(5));
		assertEquals(2, machine.symbolTypeAtSymbolIndex(0));
		assertEquals(Arrays.asList(10, 25), machine.autoSpinValues);
		StormHashMap spin = answer.getDictionary("spin");
		// 5000000000 is beyond int range, so the value stays a Long.
		assertEquals(5000000000L, spin.get("totalCashWon"));
		SlotMachine.SlotMachineWinningLine line = (SlotMachine.SlotMachineWinningLine) spin.getArray("linesHit").get(0);
		assertEquals(4, line.lineIndex);
		// bonusWon arrives as 1 and becomes a boolean true.
		assertTrue(line.bonusWon);
		// serializedIndices '1,4,7' is split on commas into the string list slotIndices.
		assertEquals(Arrays.asList("1", "4", "7"), line.slotIndices);
		assertEquals("Unknown", answer.getDictionary("other").getString("class"));
	}

	@Test
	public void mergeChangesFillsContextThroughFieldTypesAndSetters() throws Exception {
		GameContext context = new GameContext();
		UserInfo user = new UserInfo();
		context.userInfo = user;
		// experience arrives as the string '150', and slotMachineStates is nested two levels
		// inside userInfo.
		context.mergeChanges(parse("{'success':true,'contentCdnVersion':7,'levelSchedule':[100,300],"
				+ "'userInfo':{'cash':500,'experience':'150','serverTime':5000,'userData':{'slotMachineStates':{'3':{'lines':9}}}},"
				+ "'appConstants':{'slotMachineSymbolTypeBonus':3,'defaultPackagePath':'pkg'}}"));
		// The merge fills the existing UserInfo in place rather than replacing it.
		assertSame(user, context.userInfo);
		assertEquals(500, user.getDisplayCash());
		assertEquals(150, user.getExperience());
		assertEquals(5000, user.serverTime);
		// The merge sets clientTime as well as the server's serverTime.
		assertTrue(user.clientTime > 0);
		assertEquals(9, user.userData.slotMachineStates.getDictionary("3").getInt("lines"));
		assertEquals(3, context.appConstants.slotMachineSymbolTypeBonus);
		assertEquals("pkg", context.appConstants.defaultPackagePath);
		assertEquals(Arrays.asList(100, 300), context.levelSchedule);
		// contentCdnVersion arrives as the number 7 and is stored as the string "7".
		assertEquals("7", context.contentCdnVersion);
	}
}
