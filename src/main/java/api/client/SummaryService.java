/*
 * A single POST without a body to "Summary.svc/{id}", sent by SummaryClient with the app version
 * as a query parameter. The BaseModel result reaches the handler through RestClient's status-code
 * dispatch.
 */
package api.client;

import android.app.Activity;

import app.util.AppInfo;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SummaryService {

    @POST( "{id}" )
    Call<BaseModel> getSummary(@Path("id") String id, @Query("version") String version);

    class SummaryClient extends RestClient<SummaryService> {
        public SummaryClient(Activity activity, TokenStorage tokenStorage){
            super(activity, tokenStorage, SummaryService.class);
        }

        @Override
        protected String GetEndpoint() {
            return "Summary.svc";
        }

        public void SubmitAsync(String application_id, RestErrorHandler<BaseModel> callback) {
            Enqueue(GetClient().getSummary( application_id, AppInfo.getAppVersion(activity) ), callback);
        }
    }
}
