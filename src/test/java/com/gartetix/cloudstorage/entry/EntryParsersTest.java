package com.gartetix.cloudstorage.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

/** The Baidu cloud storage reply parsers, on replies with \\u escapes as Baidu sends them. */
public class EntryParsersTest {

	/**
	 * Two column definitions. PoiInfo.getInfo copies the POI fields named by these keys, user_id
	 * and contact, into its map as strings.
	 */
	private static final String COLUMNS = "{\"status\":0,\"columns\":[{\"key\":\"user_id\",\"name\":\"\\u7528\\u6237\",\"type\":\"1\"},"
			+ "{\"key\":\"contact\",\"name\":\"\\u8054\\u7cfb\\u4eba\",\"type\":\"3\"}]}";

	@Test
	public void poiDetailAndListReadWithColumns() {
		List<ColumnInfo> columns = ColumnInfo.getInfos(COLUMNS);
		assertEquals(2, columns.size());
		assertEquals("联系人", columns.get(1).name);
		// id and user_id arrive as JSON numbers but come back as strings, and the location array
		// is read as longitude, then latitude.
		PoiInfo poi = PoiInfo.getInfo("{\"status\":0,\"poi\":{\"id\":12,\"title\":\"\\u753b\\u5eca\",\"location\":[116.4,39.9],"
				+ "\"user_id\":42,\"contact\":\"\\u5f20\\u4e09\"}}", columns);
		assertEquals("12", poi.id);
		assertEquals("画廊", poi.title);
		assertEquals(116.4, poi.location.longitude, 1e-9);
		assertEquals(39.9, poi.location.latitude, 1e-9);
		assertEquals("42", poi.map.get("user_id"));
		assertEquals("张三", poi.map.get("contact"));
		List<PoiInfo> pois = PoiInfo.getInfos("{\"status\":0,\"pois\":[{\"id\":1,\"title\":\"a\"},{\"id\":2,\"title\":\"b\"}]}");
		assertEquals("b", pois.get(1).title);
		// A nonzero status makes getInfos return null, not an empty list.
		assertNull(PoiInfo.getInfos("{\"status\":2,\"message\":\"x\"}"));
	}

	@Test
	public void requestInfoReadsStatusIdAndMessage() {
		String reply = "{\"status\":0,\"message\":\"\\u6210\\u529f\",\"id\":3361}";
		assertEquals(0, RequestInfo.getStatus(reply));
		assertEquals(3361, RequestInfo.getID(reply));
		assertEquals("成功", RequestInfo.getMessage(reply));
		// An empty reply gives status -1.
		assertEquals(-1, RequestInfo.getStatus(""));
	}
}
