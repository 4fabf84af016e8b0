/*
 * Fetches, parses and caches the service definition for one service and operator. execute keeps
 * its arguments in fields and enqueues a signed GET that carries the cached version. onResponse
 * reads the body, parses it, writes the raw bytes to a file under the app's files directory, and
 * records the new version. onFinished reports either the parsed service or the error to the
 * listener. Because the callbacks rely on fields set by execute, one instance serves one request
 * at a time.
 */
package app.network;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.network.billing.CachedXmlLoader;
import app.network.billing.PaymentService;
import app.network.billing.ServiceFetcher;

/**
 * Downloads the service definition for this operator (GET service.xml, signed with the app
 * secret), parses it, and keeps it as the cached XML with its version. The listener hears on the
 * thread that called execute.
 */
public class ServiceRequest extends HttpRequester {
    private ServiceFetcher.FetcherListener listener;
    private String serviceId;
    private String secret;
    private DeviceUtils.OperatorInfo operator;
    private PaymentService result;

    public ServiceRequest(Context context) {
        super(context);
    }

    public void execute(ServiceFetcher.FetcherListener listener, String serviceId, String secret,
            DeviceUtils.OperatorInfo operator) {
        this.listener = listener;
        this.serviceId = serviceId;
        this.secret = secret;
        this.operator = operator;
        // sign comes last so the signature covers all four parameters.
        QueryBuilder query = new QueryBuilder(uriBuilder("https://service.example/"))
                .appendPath("api").appendPath("in-app-payments").appendPath("service.xml")
                .addParameter("service_id", serviceId)
                .addParameter("mcc", operator.getMccText())
                .addParameter("mnc", operator.getMncText())
                .addParameter("version", CachedXmlLoader.getVersion(context, serviceId, operator))
                .sign(secret);
        enqueue(new RequestParams(query.build().toString(), null, 1, 20000, 1));
    }

    @Override
    protected void onResponse(HttpResponse response) throws IOException {
        // A transport error is raised here as the response's own IOException.
        if (response.error != null) {
            throw response.error;
        }
        if (response.statusCode != 200) {
            throw new NetworkException(true, -1, "Service request answered " + response.statusCode);
        }
        // The body is buffered once, so the same bytes can be parsed and then written to disk.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = response.stream.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        ServiceInfoXmlParser parser = new ServiceInfoXmlParser(context, serviceId, secret);
        // Parsing happens before writing, so a definition that fails, such as one with a non-zero
        // status code, is never cached.
        result = parser.parse(new ByteArrayInputStream(body.toByteArray()));
        // The path is filesDir/serviceId/operatorId/countryId/ followed by the file name, so each
        // operator and country keeps its own copy.
        File file = new File(context.getFilesDir(), serviceId + File.separator + operator.getOperatorId()
                + File.separator + operator.getCountryId() + File.separator + "FortumoService.xml");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(body.toByteArray());
        out.close();
        // The stored version changes only when the document's root carries one; otherwise the
        // earlier version stays.
        if (parser.getVersion() != null) {
            CachedXmlLoader.setVersion(context, serviceId, operator, parser.getVersion());
        }
    }

    @Override
    void onFinished(HttpResponse response) {
        if (response.error != null) {
            listener.onFetchFailed(response.error);
        } else {
            // result was set by onResponse during the same request.
            listener.onServiceFetched(result);
        }
    }
}
