package solvedex.relayapi.sending;

import solvedex.relayapi.SupplyChainConnection;
import solvedex.relayapi.impl.GCRelayPostResponse;

import java.io.File;
import java.time.LocalDate;
import java.util.Map;

/**
 * Posts files into one delivery of a supply chain:
 * POST {chain}/post/{deliveryref}/{datatype}, multipart with the file and its fields.
 * The relay answers {"result":true|false,"message":...,"gcpath":...}.
 */
public class PostData {
	private final SupplyChainConnection conn;
	public final String deliveryRef;

	public PostData(SupplyChainConnection conn, String deliveryRef) {
		this.conn = conn;
		this.deliveryRef = deliveryRef;
	}

	public SupplyChainFile newSimpleContentFile(File f, String geoType, String geoID, int year) {
		SupplyChainFile result = new SupplyChainFile(f, geoType, geoID);
		result.year = year;
		return result;
	}

	public SupplyChainResponse postContent(SupplyChainFile scf) {
		return postContent(scf, "content");
	}

	public SupplyChainResponse postGEOIndex(SupplyChainFile scf) {
		return postContent(scf, "geo");
	}

	public SupplyChainResponse postGCF(File f) {
		return postContent(new SupplyChainFile(f, null, null), "gcf");
	}

	public SupplyChainResponse postVideo(String cameraID, LocalDate startDate, File mp4) {
		SupplyChainFile scf = new SupplyChainFile(mp4, "camera", cameraID);
		if (startDate != null) scf.setDate(startDate);
		return postContent(scf, "video");
	}

	/**
	 * Never throws: a failed request or a refusal by the relay is returned as the response's
	 * error.
	 */
	public SupplyChainResponse postContent(SupplyChainFile scf, String dataType) {
		SupplyChainResponse result = new SupplyChainResponse();
		String endpoint = conn.getChainUrl() + "/post/" + SupplyChainConnection.enc(deliveryRef) + "/" + dataType;
		try {
			String text = conn.post(endpoint, scf.toParams(), scf.file);
			result.post = GCRelayPostResponse.fromJSON((Map) SupplyChainConnection.parseJSON(text), endpoint);
			if (!result.post.result) result.error = new GCRelayPostResponse.GCRelayPostResponseException(result.post);
		} catch (Exception e) {
			result.error = e;
		}
		return result;
	}
}
