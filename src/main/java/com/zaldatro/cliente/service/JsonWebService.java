/*
 * Calls the delivery JSON API: each request appends an endpoint name from the MTD constants to
 * urlApi, sends the parameters as a GET query or a UTF-8 form POST, and returns the response body
 * as a String. Every instance uses one lazily built Apache HttpClient from getThreadSafeClient, so
 * cookies and pooled connections carry across calls and instances. Each instance keeps its last
 * request, response and body in fields, so one instance should serve one call at a time.
 * getHttpStream is separate and fetches any absolute URL through HttpURLConnection.
 */
package com.zaldatro.cliente.service;

import android.util.Log;

import com.zaldatro.cliente.BuildConfig;
import com.zaldatro.cliente.util.TlsSniSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class JsonWebService {


	/**
	 * Read from the zaldatro.url system property when it is set, otherwise the built-in default;
	 * fixed once the class loads.
	 */
	public final static String urlBase =  BuildConfig.URL_BASE;

	/**
	 * Ends in a slash so endpoint names append directly, giving for example urlBase +
	 * "/apiV1/login".
	 */
	public final static String urlApi = urlBase + "/apiV1/";


	/**
	 * Endpoint names passed as the method argument of webGet or webPost; each is a path segment
	 * under urlApi.
	 */
	public final static String
			//Transportadoras e Cidades disponíveis
			MTDAutenticacao = "login",
			MTDValidarCodigoTransportadora = "validarCodigoTransportadora",
			MTDListarCidades = "listarCidadesDisponiveis",


			MTDCadastrar = "cadastrar",

			MTDesqueciMinhaSenha = "esqueciMinhaSenha",

			MTDCarregarPredefinicoesApp = "carregarPredefinicoesApp",
			MTDBuscarCep = "buscarCep",
			MTDSalvarIdDevice = "saveDeviceID",

			MTDListarEntregas = "listarPedidos",
			MTDOrcamento = "orcamento",
			MTDConfirmarEntrega = "confirmarPedido",

			MTDAdicionarDepoimento = "adicionarDepoimento",
			MTDRetornarRota = "buscarRotaEntreLocais",

			MTDalterarPedido = "alterarPedido",
			MTDDetalhesPedido = "detalhesPedido",

			MTDListarCartao = "listarCartoesCliente",

			MTDfacebookLogin = "facebookLogin",

			MTDAdicionarCentroCustos = "adicionarCentroCustos",
			MTDListarCentroCustoCliente = "listarCentroCustosCliente",
			MTDListarFavoritosCliente = "listarFavoritosCliente",
			MTDvalidarVoucher = "validarVoucher",
			MTDListarZaldatroContrato = "listarMotoboysContratoCliente";
					





	/**
	 * Per-instance state of the latest call, overwritten by each webGet or webPost and read by
	 * abort.
	 */
	HttpResponse response = null;
 
	
	HttpPost httpPost = null;
	HttpGet httpGet = null;

	/**
	 * One client for all instances, created once under the class lock.
	 */
	private static DefaultHttpClient httpClient;
	

	private String ret;

 
	HttpContext localContext = new BasicHttpContext();
		

	String webServiceUrl = urlApi;
 
	public JsonWebService() {

	}
 

	/**
	 * Synchronized so that concurrent first calls build only one client. The first
	 * DefaultHttpClient and the SingleClientConnManager only supply default params and the scheme
	 * registry. The client actually kept is rebuilt on a ThreadSafeClientConnManager so several
	 * threads can share its connections.
	 */
	public static synchronized DefaultHttpClient getThreadSafeClient() {  
	        
	        if (httpClient != null) {
	            return httpClient;
	        }
	        
	        	// Plain HTTP plus SNI-capable HTTPS, shared through a thread-safe connection manager
	        	httpClient = new DefaultHttpClient();
	        	SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", new PlainSocketFactory(), 80));
				registry.register(new Scheme("https", new TlsSniSocketFactory(), 443));
				final SingleClientConnManager mgr = new SingleClientConnManager(httpClient.getParams(), registry);
				final HttpParams params = httpClient.getParams();
				httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
	            
	        return httpClient;  
	}  


	public static boolean isProduction() {
        return false;
    }

	 
	/**
	 * The first entry follows "?" and later ones "&"; keys go in as is and values are URL-encoded
	 * as UTF-8, so "buscarCep" with cep "01 000" yields urlApi + "buscarCep?cep=01+000". Parameter
	 * order follows the map's iteration, and a null value makes URLEncoder throw an uncaught
	 * NullPointerException.
	 */
	public String webGet(String method, Map<String, String> params) {

		String url = webServiceUrl + method;

		int index = 0;
		for (Map.Entry<String, String> entry : params.entrySet()) {

			if (index == 0) {	
				url += "?";
			} else {			
				url += "&";
			}

			try {
				url += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			index++;
		}

		httpGet = new HttpGet(url);
                Log.e("WebGetURL: ", webServiceUrl + method);
		try {

			// Exceptions from executing the request are discarded, so a network failure does not
			// reach the caller.
			response = getThreadSafeClient().execute(httpGet);
		} catch (Exception e) {
		}

		if (response != null) {

			try {
				// Reads the whole body and decodes it with the charset the entity declares, or
				// ISO-8859-1 when it declares none.
				ret = EntityUtils.toString(response.getEntity());
			} catch (IOException e) { }
		}

		return ret;
	}

	/**
	 * Posts the params as a form body encoded in UTF-8 to urlApi + method, with a fixed
	 * browser-style User-Agent header, and returns the body read as in webGet.
	 */
	public String webPost(String method, Map<String, String> params) {

		String url = webServiceUrl + method;

		httpPost = new HttpPost(url);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			try {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			} catch (Exception e) {
			    e.printStackTrace();
            }
		}


		try {

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {

			httpPost.setHeader( "User-Agent", "Mozilla/5.O (X1l; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2227.0 Safari/537.36" );
			response = getThreadSafeClient().execute(httpPost);			
			
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		
		if (response != null) {
			try {	
				
				ret = EntityUtils.toString(response.getEntity());
				
			} catch (IOException e) { }
		}
		
		return ret;
	}



	 /**
	  * Opens urlString as given, not relative to urlApi, and follows redirects. The stream is
	  * returned only for status 200, and the caller must close it. Any other status disconnects
	  * and returns null. A non-HTTP URL fails with "Not an HTTP connection", and any error while
	  * connecting disconnects and is rethrown as IOException("Error connecting").
	  */
	 public InputStream getHttpStream( String urlString ) throws IOException {
		    
		    URL url = new URL(urlString);
		    
		    URLConnection conn = url.openConnection();		
		    
		    if ( ! ( conn instanceof HttpURLConnection ) ) {
		        throw new IOException( "Not an HTTP connection" );
		    }
		    
		    
		    
		    
		    try {
		        
		        HttpURLConnection httpConn = (HttpURLConnection)conn;
		                
		        httpConn.setAllowUserInteraction( false );
		        httpConn.setInstanceFollowRedirects( true );
		        
		        httpConn.setRequestMethod( "GET" );
		        
		        httpConn.connect();
		        
		        int responseCode = httpConn.getResponseCode();
		        
		        if ( responseCode == HttpURLConnection.HTTP_OK ) {
		            
		            return httpConn.getInputStream();
		            
		        } else {
		        	
		        	httpConn.disconnect();
		            return null;
		        }
		        
		    } catch ( Exception ex ) {
		        ((HttpURLConnection) conn).disconnect();
		        throw new IOException( "Error connecting" );
		    }		    
		}
	 
	 
	 
	 /**
	  * Clears the shared client's cookie store, which drops cookies for every instance, not just
	  * this one.
	  */
	 public void clearCookies() {		 
		 this.getThreadSafeClient().getCookieStore().clear();
	 }

	 
	 
	 /**
	  * Aborts only this instance's last POST; GET requests are not affected. If no POST was made,
	  * httpPost is null and the resulting exception is caught and ignored.
	  */
	 public void abort() {
	        try {
	            if (this.getThreadSafeClient() != null) {
	            	httpPost.abort();
	            }
	        } catch (Exception e) {
	        }
	    }


	 
	 
}
