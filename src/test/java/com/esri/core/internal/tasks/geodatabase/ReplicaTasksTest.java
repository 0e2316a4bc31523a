/*
 * Each test gets its own newly started map server and drives its feature service through the
 * replica tasks. CreateReplicaTask and SyncReplicaTask each return a job status URL.
 * GeodatabaseStatusTask reads that job's status, and StreamDownloadTask fetches the result file,
 * which is parsed as a JSON tree. The tests cover extent filtering, edits passing between two
 * replicas by sync, unregistering, and requests the service refuses.
 */
package com.esri.core.internal.tasks.geodatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.geodatabase.GenerateGeodatabaseParameters;
import com.esri.core.tasks.geodatabase.GeodatabaseStatusInfo;
import com.esri.core.tasks.geodatabase.SyncGeodatabaseParameters;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cgtstub.mapserver.MapServer;

/** Offline replicas of the feature service of the map-server stand-in (stubs/arcgis-server/data). */
public class ReplicaTasksTest {
	/**
	 * Replica extents below are in degrees, so they are sent with this spatial reference.
	 */
	private static final SpatialReference WGS84 = SpatialReference.create(4326);
	private MapServer server;
	private String featureServer;

	/**
	 * Runs before every test, not once per class, so no test sees replicas created or unregistered
	 * by another.
	 */
	@Before
	public void start() throws Exception {
		server = MapServer.start(0, new File("stubs/arcgis-server/data"));
		featureServer = server.getServicesUrl() + "/FeatureServer";
	}

	@After
	public void stop() {
		server.stop();
	}

	/** createReplica, then its job's status, then the replica file. */
	private JsonNode createAndDownload(int[] layers, Envelope extent) throws Exception {
		// createReplica returns the URL of the job's status, not the replica data, so download
		// must follow it.
		String statusUrl = new CreateReplicaTask(new GenerateGeodatabaseParameters(layers, extent, WGS84, false),
				featureServer, null).createReplica();
		return download(statusUrl);
	}

	private JsonNode download(String statusUrl) throws Exception {
		// The job must already read Completed on this single status fetch, because download does
		// not poll.
		GeodatabaseStatusInfo status = new GeodatabaseStatusTask(statusUrl, null).fetchStatusInfo();
		assertEquals("Completed", status.getStatus());
		assertEquals(statusUrl, status.getUpdateUrl());
		// The result URL points at the replica file, and the stream is closed in finally even when
		// parsing throws.
		InputStream file = new StreamDownloadTask(status.getResultUrl(), null).getStream();
		try {
			return JsonUtil.getObjectMapper().readTree(file);
		} finally {
			file.close();
		}
	}

	@Test
	public void aReplicaHoldsTheLayersFeaturesWithinItsExtent() throws Exception {
		JsonNode replica = createAndDownload(new int[] { 2, 3 }, new Envelope(121.600, 38.900, 121.620, 38.915));
		assertNotNull(replica.path("replicaID").getTextValue());
		assertEquals(2, replica.path("layers").size());
		// Layers come back in the order requested, so index 0 is layer 2.
		JsonNode points = replica.path("layers").get(0);
		assertEquals(2, points.path("id").getIntValue());
		// 果皮箱 (121.625) lies outside the extent
		assertEquals(3, points.path("features").size());
		assertEquals(1, replica.path("layers").get(1).path("features").size());
	}

	@Test
	public void syncUploadsTheOfflineAddsAndDownloadsOtherReplicasChanges() throws Exception {
		Envelope extent = new Envelope(121.600, 38.900, 121.620, 38.915);
		// Two replicas of the same layer and extent: one uploads an edit, and the other later
		// receives it as a server change.
		JsonNode mine = createAndDownload(new int[] { 2 }, extent);
		JsonNode other = createAndDownload(new int[] { 2 }, extent);

		// The replicaServerGen read from the downloaded replica is the generation this sync starts
		// from.
		SyncGeodatabaseParameters upload = new SyncGeodatabaseParameters(mine.path("replicaID").getTextValue(),
				mine.path("replicaServerGen").getLongValue());
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("OBJCODE", "61060201020001");
		attributes.put("OBJNAME", "污水井盖");
		// One point inside the extent is added to layer 2, with a null symbol and only the two
		// attributes.
		upload.addFeatures(2, new Graphic[] { new Graphic(new Point(121.6070, 38.9047), null, attributes) });
		JsonNode uploaded = download(new SyncReplicaTask(upload, featureServer, null).synchronizeReplica());
		// The server gives the uploaded feature object id 5. The uploading replica's own add is
		// not sent back to it, so its adds list is empty.
		assertEquals(5, uploaded.path("uploadResults").get(0).path("addResults").get(0).path("objectId").getIntValue());
		assertEquals(0, uploaded.path("edits").get(0).path("features").path("adds").size());

		SyncGeodatabaseParameters sync = new SyncGeodatabaseParameters(other.path("replicaID").getTextValue(),
				other.path("replicaServerGen").getLongValue());
		// This replica has no local edits, so the sync only downloads the changes made since its
		// generation.
		JsonNode changes = download(new SyncReplicaTask(sync, featureServer, null).synchronizeReplica());
		JsonNode adds = changes.path("edits").get(0).path("features").path("adds");
		assertEquals(1, adds.size());
		assertEquals("污水井盖", adds.get(0).path("attributes").path("OBJNAME").getTextValue());
		// The returned generation moves past the creation generation, so a later sync would start
		// after this change.
		assertTrue(changes.path("replicaServerGen").getLongValue() > other.path("replicaServerGen").getLongValue());
	}

	@Test
	public void anUnregisteredReplicaCanNoLongerBeSyncedOrUnregistered() throws Exception {
		final String id = createAndDownload(new int[] { 4 }, new Envelope(121.600, 38.915, 121.620, 38.930))
				.path("replicaID").getTextValue();
		// This minimal parameters object sends only replicaID and always passes validation.
		TaskParameters params = new TaskParameters() {
			private static final long serialVersionUID = 1L;

			public Map<String, String> generateRequestParams() {
				return Collections.singletonMap("replicaID", id);
			}

			public boolean validate() {
				return true;
			}
		};
		assertTrue(new UnregisterReplicaTask(params, featureServer, null).unRegisterReplica().isSuccess());
		try {
			// Unregistering a second time fails, and the message names the replica id.
			new UnregisterReplicaTask(params, featureServer, null).unRegisterReplica();
			fail();
		} catch (EsriServiceException expected) {
			assertEquals("Replica not found: " + id, expected.getMessage());
		}
		try {
			// Syncing the unregistered replica, here from generation 1, also fails; only the
			// exception type is checked.
			new SyncReplicaTask(new SyncGeodatabaseParameters(id, 1), featureServer, null).synchronizeReplica();
			fail();
		} catch (EsriServiceException expected) {
		}
	}

	@Test
	public void aReplicaWithoutLayersIsRefusedAndAnUnknownJobReportsItsError() throws Exception {
		try {
			// The exception is expected from the constructor alone, with an empty layer array,
			// before createReplica is ever called.
			new CreateReplicaTask(new GenerateGeodatabaseParameters(new int[0], new Envelope(121.6, 38.9, 121.62, 38.915),
					WGS84, false), featureServer, null);
			fail();
		} catch (EsriServiceException expected) {
		}
		// An unknown job id is not thrown as an exception. It comes back as a Failed status
		// carrying the error and no result URL.
		GeodatabaseStatusInfo status = new GeodatabaseStatusTask(featureServer + "/jobs/j99?token=x", null)
				.fetchStatusInfo();
		assertEquals("Failed", status.getStatus());
		assertEquals("Job not found: j99", status.getError().getMessage());
		assertNull(status.getResultUrl());
	}
}
