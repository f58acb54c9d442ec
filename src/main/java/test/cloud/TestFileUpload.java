/*
 * Sends one HTTP POST to a URL taken from the command line and prints the response status code and
 * body to standard output. main passes its arguments to sendHttpClient, which sets HTTP/1.1, UTF-8
 * and timeout parameters on the request, executes it, then reads the response entity into a
 * string.
 */
package test.cloud;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class TestFileUpload {
    private static void sendHttpClient(String url,String file){
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        final HttpParams params = new BasicHttpParams(); //设置请求参数
        params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        params.setParameter("http.protocol.content-charset", "UTF-8");
        // Both timeouts are in milliseconds, so 60000 means 60 seconds.
        params.setParameter("http.connection.timeout", 60000);
        params.setParameter("http.tcp.nodelay", true);
        params.setParameter("http.socket.timeout", 60000);
        httpPost.setParams(params); //将组装好的参数put到httppost中
        List<NameValuePair> formparams = new ArrayList<>();

        try{
            final UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(formparams, "UTF-8");
            httpPost.setEntity(urlEntity);
            final HttpResponse response = client.execute(httpPost);
            final int statusCode = response.getStatusLine().getStatusCode();
            System.out.println("响应状态码="+ statusCode);
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                final String doc = EntityUtils.toString(entity);
                System.out.println("返回内容：" + doc);
            } else {
                System.out.println("接口返回了空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        // Fewer than two arguments throw ArrayIndexOutOfBoundsException before any request is
        // sent.
        sendHttpClient(args[0], args[1]);
    }
}
