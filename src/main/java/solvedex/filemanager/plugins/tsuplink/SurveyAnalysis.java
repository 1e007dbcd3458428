/*
 * Fetches the surveys of the current project connection from the remote traffic server and wraps
 * each one as a TrafficServerSurveyRecord. Both public queries run the same private lookup. It
 * checks sign-in, opens a connection with the stored credentials, resolves the configured
 * datasource to its survey project, and then lists that project's surveys. The invoice query keeps
 * only the records that carry an invoice ID.
 */
package solvedex.filemanager.plugins.tsuplink;

import com.wellalin.traffic.connectorapi.client.WellalinConnection;
import com.wellalin.traffic.connectorapi.client.qry.QueryDatasources;
import com.wellalin.traffic.connectorapi.client.qry.QueryUserSurveysInProject;
import com.wellalin.traffic.connectorapi.domod.DatasourceInfo;
import com.wellalin.traffic.connectorapi.domod.TrafficSurvey;

import solvedex.security.GCCredentials;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SurveyAnalysis {
	private TrafficServerUplinkPlugin plugin;

	protected SurveyAnalysis(TrafficServerUplinkPlugin plugin) {
		this.plugin = plugin;
	}

	private Collection<TrafficSurvey> getTrafficServerSurveysRelatedToDatasource() throws Exception {
		// If sign-in cannot be ensured, callers get an empty list rather than an exception, so the
		// result simply shows no surveys.
		if(!plugin.getContext().ensureSignedIn(false)) {
			return new ArrayList<>();
		}

		GCCredentials credentials=plugin.getContext().getFileManager().engine.getCredentialsManager().getGCCredentials();
		String userAgent=plugin.getContext().getFileManager().getUserAgent();

		WellalinConnection conn=WellalinConnection.open(plugin.currentProjectConnection.cloudserverurl, credentials.getId(), credentials.getPassword(), userAgent);

		QueryDatasources qryDs=new QueryDatasources(conn);
		qryDs.bustCache=true;
		qryDs.dsNames.add(plugin.currentProjectConnection.datasourceid);
		plugin.logInfo("Loading surveys from "+plugin.currentProjectConnection.datasourceid);

		List<DatasourceInfo> datasources=qryDs.getDatsources();
		// An empty datasource list is an error. When several datasources match the name, only the
		// survey project of the first one is used.
		if(datasources.size()==0) {
			throw new Exception("No datasource found");
		}

		String projectID=datasources.get(0).surveyProjectId;
		plugin.logInfo(datasources.size()+" found - using project "+projectID);

		QueryUserSurveysInProject qrySrv=new QueryUserSurveysInProject(conn);
		qrySrv.useTrafficServer_or_GeoJSON=false;
		qrySrv.normalOrMobile=true;
		qrySrv.setParams_ByProjectID(null, projectID, true);
		return qrySrv.getSurveysInProject();
	}

	public List<TrafficServerSurveyRecord> getSurveysAvailableToInvoice() throws Exception {
		Collection<TrafficSurvey> surveys=getTrafficServerSurveysRelatedToDatasource();
		ArrayList<TrafficServerSurveyRecord> result=new ArrayList<>();

		for(TrafficSurvey sv : surveys) {
			TrafficServerSurveyRecord rec=convertSurveyRec(sv);
			// Surveys whose pricing invoice ID is null are dropped. An empty string is not null,
			// so it still counts as invoiced.
			if(rec.getInvoiceID()!=null) {
				result.add(rec);
			}
		}
		return result;
	}

	public List<TrafficServerSurveyRecord> getAllSurveys() throws Exception {
		Collection<TrafficSurvey> surveys=getTrafficServerSurveysRelatedToDatasource();
		ArrayList<TrafficServerSurveyRecord> result=new ArrayList<>();

		for(TrafficSurvey sv : surveys) {
			TrafficServerSurveyRecord rec=convertSurveyRec(sv);
			result.add(rec);
		}
		return result;
	}

	private TrafficServerSurveyRecord convertSurveyRec(TrafficSurvey sv) {
		TrafficServerSurveyRecord survey=new TrafficServerSurveyRecord(sv);

		return survey;
	}

	public void assignInvoiceID(String invoiceID) {

	}
}
