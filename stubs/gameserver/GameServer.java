// Stands in for the game server: a small HTTP server on 127.0.0.1 that the start command and the
// tests run in-process. It serves the login data of data.json (beside this file) and computes every
// answer from the request and the players it keeps in memory, one per device id.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * API: POST /api/METHOD with form parameters (udid, and the method's own), answering JSON with
 * "success". GET /help, /offers and any other path (an image, by file name) answer plain pages
 * and solid PNGs. "{host}" in data.json becomes this server's address.
 */
public class GameServer {
	private final String dataText;
	private JSONObject data;
	private HttpServer server;
	private final Map<String, Player> players = new HashMap<String, Player>();
	private Player lastPlayer;
	private int lastId;
	private final Random random = new Random();
	private volatile String offersHtml;
	private boolean adsAndNotices;
	private String nextReels;

	/** A player: the user info the app gets, and what only the server knows. */
	static class Player {
		JSONObject info;
		String deviceToken;
		long bonusGameMaxWin = -1;
		boolean noticesSent;
		int spins, autoSpins;
	}

	public GameServer() throws IOException {
		dataText = new String(read("data.json"), "UTF-8");
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		try {
			data = new JSONObject(dataText.replace("{host}", "127.0.0.1:" + port()));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		offersHtml = data.optString("offersHtml", null);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				GameServer.this.handle(exchange);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The offers page that getOffers leads to; null: no offers. */
	public synchronized void setOffersHtml(String html) {
		offersHtml = html;
	}

	/** Whether a player's next login carries the ad dialog and mandatory notices of data.json (once). */
	public synchronized void setAdsAndNoticesEnabled(boolean enabled) {
		adsAndNotices = enabled;
	}

	/** Reels for the next spin instead of random ones, in the answer's form: "0,1,2;3,4,5;...". */
	public synchronized void setNextReels(String reels) {
		nextReels = reels;
	}

	/** Sets the cash the server keeps for the player heard from last. */
	public synchronized void setCash(long cash) throws JSONException {
		lastPlayer.info.put("cash", cash);
	}

	/** The push token of the player heard from last. */
	public synchronized String deviceToken() {
		return lastPlayer == null ? null : lastPlayer.deviceToken;
	}

	/** Spins of the player heard from last, and how many of them were auto spins. */
	public synchronized int spins() {
		return lastPlayer == null ? 0 : lastPlayer.spins;
	}

	public synchronized int autoSpins() {
		return lastPlayer == null ? 0 : lastPlayer.autoSpins;
	}

	/** A copy of the user info of the player heard from last, as the next login sends it. */
	public synchronized JSONObject userInfo() {
		try {
			return lastPlayer == null ? null : new JSONObject(lastPlayer.info.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = "text/html; charset=utf-8";
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith("/api/")) {
				type = "application/json";
				body = api(path.substring(5), params(exchange)).getBytes("UTF-8");
			} else if (path.equals("/help")) {
				body = data.getString("helpHtml").getBytes("UTF-8");
			} else if (path.startsWith("/offers")) {
				String offer = path.substring(7);
				status = offersHtml == null ? 404 : 200;
				body = (offersHtml == null ? "<html><body><p>No offers.</p></body></html>" : offer.length() > 1 ? "<html><body><h1>Offer " + offer.substring(1) + "</h1><p>Complete it to earn coins.</p></body></html>" : offersHtml).getBytes("UTF-8");
			} else {
				type = "image/png";
				body = image(path);
			}
		} catch (Exception e) {
			status = 500;
			type = "text/plain";
			body = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The file of that name, else of the name without the machine's prefix (a pay-table symbol's own colour),
	 * else the colour of its theme (the name's part before "_"), else grey.
	 */
	private byte[] image(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		for (String file : new String[] { name, name.substring(name.indexOf('_') + 1), name.split("_")[0] + ".png", "default.png" }) {
			byte[] png = file.matches("[\\w.-]+\\.png") ? read("images/" + file) : null;
			if (png != null)
				return png;
		}
		throw new IOException("no images");
	}

	private synchronized String api(String method, Map<String, String> params) throws JSONException {
		String udid = params.get("udid");
		if (udid == null || udid.length() == 0)
			return fail("noDevice").toString();
		Player player = players.get(udid);
		if (player == null || method.equals("resetUser")) {
			player = newPlayer();
			players.put(udid, player);
		}
		lastPlayer = player;
		JSONObject answer;
		if (method.equals("login")) {
			answer = login(player);
		} else if (method.equals("checkpoint")) {
			answer = ok().put("serverTime", now());
		} else if (method.equals("setDeviceToken")) {
			player.deviceToken = params.get("token");
			answer = ok();
		} else if (method.equals("applyChanges")) {
			answer = applyChanges(player, params.get("changes"));
		} else if (method.equals("spinSlots")) {
			answer = spinSlots(player, params);
		} else if (method.equals("getOffers")) {
			answer = offersHtml == null ? fail("noOffers") : ok().put("data", new JSONObject().put("offersHtml", "http://127.0.0.1:" + port() + "/offers"));
		} else if (method.equals("resetUser")) {
			answer = ok();
		} else if (method.equals("sendUserInfo")) {
			answer = ok();
		} else {
			answer = fail("unknownMethod");
		}
		return answer.toString();
	}

	private Player newPlayer() throws JSONException {
		Player player = new Player();
		player.info = new JSONObject(data.getJSONObject("newUser").toString());
		player.info.put("id", ++lastId).put("mobId", String.format(Locale.ENGLISH, "S7-%06d", lastId));
		// A new player finds the timed bonus ready.
		player.info.getJSONObject("userData").put("prevSpecialBonusTime", now() - constants().getInt("bonusTimeInterval"));
		return player;
	}

	private JSONObject login(Player player) throws JSONException {
		JSONObject template = data.getJSONObject("login");
		JSONObject login = new JSONObject();
		for (Iterator<String> names = template.keys(); names.hasNext(); ) {
			String name = names.next();
			login.put(name, template.get(name));
		}
		player.info.put("serverTime", now());
		login.put("userInfo", player.info);
		if (adsAndNotices && !player.noticesSent) {
			login.put("ads", data.get("ads")).put("mandatoryNotices", data.get("mandatoryNotices"));
			player.noticesSent = true;
		}
		return ok().put("c2dmSenderId", data.getString("c2dmSenderId")).put("data", login);
	}

	/**
	 * Applies the app's change events (rows "version,time,type,fields...,collectionItemId"): user
	 * settings, machine settings, the timed bonus and the bonus game's win; other rows change nothing.
	 */
	private JSONObject applyChanges(Player player, String changes) throws JSONException {
		JSONObject userData = player.info.getJSONObject("userData");
		try {
			for (String row : changes.length() == 0 ? new String[0] : changes.split(";")) {
				String[] field = row.split(",");
				int time = Integer.parseInt(field[1]);
				String type = field[2];
				if (type.equals("user")) {
					setting(player.info, field[3], field[4]);
				} else if (type.equals("msce")) {
					machineState(userData, field[3]).put("lines", Integer.parseInt(field[4])).put("betPerLine", Long.parseLong(field[5]));
				} else if (type.equals("cbce")) {
					collectBonus(player.info, time, Long.parseLong(field[4]));
				} else if (type.equals("bgce") && player.bonusGameMaxWin >= 0) {
					player.info.put("cash", player.info.getLong("cash") + Math.min(Long.parseLong(field[3]), player.bonusGameMaxWin));
					player.bonusGameMaxWin = -1;
				}
			}
		} catch (RuntimeException e) {
			// A row the app does not write.
			return fail("outOfSync");
		}
		return ok();
	}

	/** Only the on/off settings the user has: sound settings and user data flags. */
	private static void setting(JSONObject info, String key, String value) throws JSONException {
		for (JSONObject settings : new JSONObject[] { info.getJSONObject("soundSettings"), info.getJSONObject("userData") }) {
			if (settings.opt(key) instanceof Boolean)
				settings.put(key, value.equals("1") || value.equals("true"));
		}
	}

	/** Pays no more than the app's BonusManager reckons due at the event's time. */
	private void collectBonus(JSONObject info, int time, long bonusCash) throws JSONException {
		JSONObject constants = constants(), userData = info.getJSONObject("userData");
		int interval = constants.getInt("bonusTimeInterval"), increment = constants.getInt("bonusTimeIncrement");
		int elapsed = time - userData.getInt("prevSpecialBonusTime");
		long due;
		if (elapsed >= interval)
			due = constants.getLong("bonusCash") + constants.getLong("bonusExtraCash");
		else if (elapsed < 0)
			due = 0;
		else
			due = (int) (constants.getLong("bonusCash") * ((double) increment / interval)) * (long) (elapsed / increment);
		info.put("cash", info.getLong("cash") + Math.min(bonusCash, due));
		userData.put("prevSpecialBonusTime", time);
	}

	/**
	 * A spin: random reels (weighted by the symbols' "weight"), wins over the first `lines`
	 * paylines left to right (wild stands in for regular symbols), free spins from scatters, the
	 * bonus game from bonus symbols. The app takes the bet off before it asks and adds the win,
	 * the level-up bonus and the bet's experience itself once the reels stop, so the answer's cash
	 * is after the bet and its experience before the spin; the player kept here has all of them.
	 */
	private JSONObject spinSlots(Player player, Map<String, String> params) throws JSONException {
		JSONObject login = data.getJSONObject("login"), constants = constants();
		String machineId = params.get("slotMachineId");
		JSONObject machine = login.getJSONObject("slotMachines").optJSONObject(machineId);
		int lines = Integer.parseInt(params.get("lines"));
		long bet = Long.parseLong(params.get("betPerLine"));
		boolean free = "1".equals(params.get("isFreeSpin"));
		long cash = player.info.getLong("cash"), experience = player.info.getLong("experience");
		int level = level(experience);
		if (machine == null || level < machine.getInt("minLevel") || lines < 1 || lines > maxLines(machine, level) || !betAllowed(machine, level, bet))
			return fail("invalidSpin");
		JSONObject state = machineState(player.info.getJSONObject("userData"), machineId);
		int freeSpins = state.optInt("freeSpinsRemaining");
		long cost = free ? 0 : lines * bet;
		if (free ? freeSpins <= 0 : cash < cost)
			return fail(free ? "noFreeSpins" : "notEnoughCash");
		if (free)
			freeSpins--;

		JSONArray symbols = machine.getJSONArray("symbols");
		int[][] reels = nextReels != null ? parseReels(nextReels) : randomReels(symbols, machine.getInt("numReels"));
		nextReels = null;
		int wild = symbolIndex(symbols, constants.getInt("slotMachineSymbolTypeWild"));
		int bonus = symbolIndex(symbols, constants.getInt("slotMachineSymbolTypeBonus"));
		int scatter = symbolIndex(symbols, constants.getInt("slotMachineSymbolTypeScatter"));
		JSONObject bonusSymbol = symbols.optJSONObject(bonus), scatterSymbol = symbols.optJSONObject(scatter);
		int bonusRequired = bonusSymbol == null ? Integer.MAX_VALUE : bonusSymbol.getInt("bonusSymbolsRequiredForBonusGame");

		JSONArray linesHit = new JSONArray();
		long cashWon = 0;
		int freeSpinsWon = 0, bonusSymbols = 0;
		boolean lineBonusWon = false, lineScatterWon = false;
		List<String> paylines = new ArrayList<String>();
		JSONArray raw = login.getJSONArray("winningLinesConfigRaw");
		for (int i = 0; i < raw.length(); i++) {
			if (!raw.getString(i).equals("[]"))
				paylines.add(raw.getString(i));
		}
		for (int l = 0; l < lines && l < paylines.size(); l++) {
			String[] rows = paylines.get(l).split(",");
			int[] line = new int[reels.length];
			for (int r = 0; r < reels.length; r++)
				line[r] = reels[r][Integer.parseInt(rows[r])];
			int wilds = run(line, wild, wild);
			int symbol = wilds < line.length ? line[wilds] : wild;
			int count = symbols.getJSONObject(symbol).getInt("symbolType") == constants.getInt("slotMachineSymbolTypeRegular") ? run(line, symbol, wild) : 0;
			long multiplier = multiplier(symbols, symbol, count);
			if (wild >= 0 && multiplier(symbols, wild, wilds) > multiplier) {
				symbol = wild;
				count = wilds;
				multiplier = multiplier(symbols, wild, wilds);
			}
			JSONObject hit = new JSONObject();
			if (multiplier > 0) {
				cashWon += multiplier * bet;
				boolean hasWild = false;
				for (int i = 0; i < count; i++)
					hasWild |= line[i] == wild;
				hit.put("multiplier", multiplier).put("hasWild", hasWild);
			}
			int bonusRun = run(line, bonus, bonus), scatterRun = run(line, scatter, scatter);
			if (bonusSymbol != null && bonusSymbol.optBoolean("matchOnPaylineOnly") && bonusRun >= bonusRequired) {
				lineBonusWon = true;
				bonusSymbols = Math.max(bonusSymbols, bonusRun);
				hit.put("bonusWon", true);
				symbol = bonus;
				count = bonusRun;
			}
			int lineFreeSpins = scatterSymbol != null && scatterSymbol.optBoolean("matchOnPaylineOnly") ? freeSpins(scatterSymbol, scatterRun) : 0;
			if (lineFreeSpins > 0) {
				lineScatterWon = true;
				freeSpinsWon += lineFreeSpins;
				hit.put("freeSpinsWon", lineFreeSpins);
				symbol = scatter;
				count = scatterRun;
			}
			if (hit.length() > 0)
				linesHit.put(hit.put("class", "SlotMachineWinningLine").put("lineIndex", l).put("symbolIdx", symbol).put("symbolCount", count).put("serializedIndices", paylines.get(l)));
		}
		boolean anywhereBonusWon = bonusSymbol != null && !bonusSymbol.optBoolean("matchOnPaylineOnly") && count(reels, bonus) >= bonusRequired;
		if (anywhereBonusWon)
			bonusSymbols = count(reels, bonus);
		int anywhereFreeSpins = scatterSymbol != null && !scatterSymbol.optBoolean("matchOnPaylineOnly") ? freeSpins(scatterSymbol, count(reels, scatter)) : 0;
		freeSpinsWon += anywhereFreeSpins;

		StringBuilder reelsText = new StringBuilder();
		for (int[] reel : reels) {
			reelsText.append(reelsText.length() > 0 ? ";" : "").append(reel[0]).append(',').append(reel[1]).append(',').append(reel[2]);
		}
		state.put("lines", lines).put("betPerLine", bet).put("freeSpinsRemaining", freeSpins + freeSpinsWon);
		JSONObject slotMachineState = new JSONObject().put("reels", reelsText).put("totalCashWon", cashWon).put("linesHit", linesHit)
				.put("lines", lines).put("betPerLine", bet).put("freeSpinsRemaining", freeSpins + freeSpinsWon).put("lastWonFreeSpins", freeSpinsWon)
				.put("lineBonusWon", lineBonusWon).put("lineScatterWon", lineScatterWon)
				.put("anywhereBonusWon", anywhereBonusWon).put("anywhereScatterWon", anywhereFreeSpins > 0);
		JSONObject rules = data.getJSONObject("bonusGameRules").optJSONObject(machine.optString("bonusGameId"));
		if ((lineBonusWon || anywhereBonusWon) && rules != null)
			bonusGame(player, login.getJSONObject("bonusGames").getJSONObject(machine.getString("bonusGameId")), rules, Math.min(bonusSymbols, 5), lines * bet, bet, slotMachineState);

		long newExperience = experience + cost, levelUpBonus = 0;
		for (int l = level + 1, newLevel = level(newExperience); l <= newLevel; l++)
			levelUpBonus += l * data.getLong("levelUpBonusPerLevel");
		player.info.put("cash", cash - cost + cashWon + levelUpBonus).put("experience", newExperience);
		player.spins++;
		if ("1".equals(params.get("isAutoSpin")))
			player.autoSpins++;
		return ok().put("cash", cash - cost).put("experience", experience).put("levelUpBonus", levelUpBonus).put("slotMachineState", slotMachineState);
	}

	/**
	 * The scores behind the game's boxes, and what the game may pay: the best picks times the bet
	 * per line times the bonus symbols landed, or the consolation.
	 */
	private void bonusGame(Player player, JSONObject game, JSONObject rules, int maxBonusSymbol, long consolation, long bet, JSONObject slotMachineState) throws JSONException {
		JSONArray values = rules.getJSONArray("scoreValues");
		int choices = rules.getInt("numChoices");
		List<Integer> scores = new ArrayList<Integer>();
		for (int i = 0; i < game.getJSONArray("mysteryBoxes").length(); i++)
			scores.add(values.getInt(random.nextInt(values.length())));
		List<Integer> best = new ArrayList<Integer>(scores);
		Collections.sort(best, Collections.reverseOrder());
		long bestScore = 0;
		for (int i = 0; i < choices && i < best.size(); i++)
			bestScore += best.get(i);
		player.bonusGameMaxWin = Math.max(bestScore * bet * maxBonusSymbol, consolation);
		slotMachineState.put("bonusGameEnabled", true).put("bonusGameResults", new JSONArray(scores)).put("bonusNumChoices", choices)
				.put("maxBonusSymbol", maxBonusSymbol).put("bonusConsolation", consolation);
	}

	/** Leading symbols on a line that are the symbol or its stand-in. */
	private static int run(int[] line, int symbol, int standIn) {
		int n = 0;
		while (n < line.length && symbol >= 0 && (line[n] == symbol || line[n] == standIn))
			n++;
		return n;
	}

	private static int count(int[][] reels, int symbol) {
		int n = 0;
		for (int[] reel : reels) {
			for (int s : reel)
				n += s == symbol ? 1 : 0;
		}
		return n;
	}

	private static long multiplier(JSONArray symbols, int symbol, int count) throws JSONException {
		JSONObject multipliers = symbols.getJSONObject(symbol).optJSONObject("multipliers");
		return multipliers == null ? 0 : multipliers.optLong(String.valueOf(count));
	}

	private static int freeSpins(JSONObject scatterSymbol, int count) {
		JSONObject freeSpins = scatterSymbol.optJSONObject("freeSpins");
		return freeSpins == null ? 0 : freeSpins.optInt(String.valueOf(Math.min(count, 5)));
	}

	private static int symbolIndex(JSONArray symbols, int symbolType) throws JSONException {
		for (int i = 0; i < symbols.length(); i++) {
			if (symbols.getJSONObject(i).getInt("symbolType") == symbolType)
				return i;
		}
		return -1;
	}

	private int[][] randomReels(JSONArray symbols, int numReels) throws JSONException {
		int total = 0;
		for (int i = 0; i < symbols.length(); i++)
			total += symbols.getJSONObject(i).optInt("weight", 1);
		int[][] reels = new int[numReels][3];
		for (int[] reel : reels) {
			for (int row = 0; row < 3; row++) {
				int pick = random.nextInt(total), symbol = 0;
				while ((pick -= symbols.getJSONObject(symbol).optInt("weight", 1)) >= 0)
					symbol++;
				reel[row] = symbol;
			}
		}
		return reels;
	}

	private static int[][] parseReels(String text) {
		String[] reelTexts = text.split(";");
		int[][] reels = new int[reelTexts.length][3];
		for (int r = 0; r < reels.length; r++) {
			String[] rows = reelTexts[r].split(",");
			for (int row = 0; row < 3; row++)
				reels[r][row] = Integer.parseInt(rows[row].trim());
		}
		return reels;
	}

	/** As UserInfo.getLevel: one more than the number of schedule entries reached. */
	private int level(long experience) throws JSONException {
		JSONArray schedule = data.getJSONObject("login").getJSONArray("levelSchedule");
		int level = 1;
		while (level <= schedule.length() && experience >= schedule.getLong(level - 1))
			level++;
		return level;
	}

	/** As SlotMachine.maxLinesForLevel. */
	private static int maxLines(JSONObject machine, int level) throws JSONException {
		JSONObject progression = machine.getJSONObject("lineProgression");
		JSONArray names = progression.names();
		int maxLines = 1, unlockedAt = 0;
		for (int n = 0; names != null && n < names.length(); n++) {
			int at = Integer.parseInt(names.getString(n));
			if (at <= level && at > unlockedAt) {
				unlockedAt = at;
				maxLines = progression.getInt(names.getString(n));
			}
		}
		return maxLines;
	}

	/** As SlotMachine.betPerLinesForLevel: a step of the progression from the machine's minimum to the level's maximum. */
	private boolean betAllowed(JSONObject machine, int level, long bet) throws JSONException {
		JSONObject login = data.getJSONObject("login");
		JSONObject schedule = constants().getJSONObject("maxBetPerLineSchedule");
		long maxBet = 0;
		for (int l = level; l >= 0 && maxBet <= 0; l--)
			maxBet = schedule.optLong(String.valueOf(l));
		JSONArray progression = login.getJSONArray("betPerLineProgression");
		for (int i = 0; i < progression.length(); i++) {
			if (progression.getLong(i) == bet)
				return bet >= machine.getInt("minBet") && bet <= maxBet;
		}
		return false;
	}

	private static JSONObject machineState(JSONObject userData, String machineId) throws JSONException {
		JSONObject states = userData.getJSONObject("slotMachineStates");
		if (!states.has(machineId))
			states.put(machineId, new JSONObject());
		return states.getJSONObject(machineId);
	}

	private JSONObject constants() throws JSONException {
		return data.getJSONObject("login").getJSONObject("appConstants");
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("success", true);
	}

	private static JSONObject fail(String serverErrorCode) throws JSONException {
		return new JSONObject().put("success", false).put("serverErrorCode", serverErrorCode);
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	/** A file beside this class (stubs/gameserver/ is on the class path), or null. */
	private static byte[] read(String name) throws IOException {
		InputStream in = GameServer.class.getResourceAsStream("/gameserver/" + name);
		return in == null ? null : readAll(in);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}
}
