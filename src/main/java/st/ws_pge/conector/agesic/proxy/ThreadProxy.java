package st.ws_pge.conector.agesic.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

import st.ws_pge.conector.WebServiceExtentionsClass;
import st.ws_pge.conector.agesic.exceptions.RequestException;
import st.ws_pge.conector.agesic.exceptions.RequestSecurityTokenException;

public class ThreadProxy extends Thread {
	
	private static final Pattern CONTENT_LENGTH = Pattern.compile("\r\nContent-Length:\\s*(\\d+)", Pattern.CASE_INSENSITIVE);

	private Socket sClient;

	/**
	 * Starting the thread in the constructor means creating an instance is enough to serve the
	 * socket.
	 */
	ThreadProxy(Socket sClient) {

		this.sClient = sClient;
		start();

	}

	public void run() {
		
		try {
			byte[] request = new byte[1024];

			int bytes_read;

			InputStream inFromApia = sClient.getInputStream();
			OutputStream outToApia = sClient.getOutputStream();
			
			Socket client = null;
            
            WebServiceExtentionsClass wsec = new WebServiceExtentionsClass();

            String soapXml = "";
            
            String outSoapXml = "";

			StringBuffer stringBuffer = new StringBuffer();
			
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			
			try{
			
				// Reads in 1024-byte chunks until the headers and the Content-Length bytes of the
				// body are in; without a Content-Length, the first short read ends the request.
				int headEnd = -1;
				
				int contentLength = -1;
				
				while ((bytes_read = inFromApia.read(request)) != -1) {

					received.write(request, 0, bytes_read);
					
					// The headers are looked at only until their end is in.
					if(headEnd == -1) {
						
						String head = received.toString("ISO-8859-1");
						
						headEnd = head.indexOf("\r\n\r\n");
						
						Matcher length = CONTENT_LENGTH.matcher(head);
						
						contentLength = length.find() ? Integer.parseInt(length.group(1)) : -1;
						
					}
										
					if(contentLength > -1 ? headEnd > -1 && received.size() >= headEnd + 4 + contentLength : bytes_read < 1024) {
						
						break;
						
					}

				}
				
				// The whole request is decoded at once, in the UTF-8 that the call declares.
				stringBuffer.append(received.toString("UTF-8"));
				
				//request URL, taken from the POST line
				String url = "";
				
				Scanner scanner = new Scanner(stringBuffer.toString());
				
				int indexPost = -1;
				
				while (scanner.hasNextLine()) {
				    
					String line = scanner.nextLine();

				    // The URL is the text between POST and HTTP on the request line, so "POST
				    // /svc/x HTTP/1.1" gives "/svc/x".
				    indexPost = line.toUpperCase().indexOf("POST");
				    
				    if(indexPost > -1){
				    	
				    	int indexHTTP = line.toUpperCase().indexOf("HTTP");
				    	
				    	url = line.substring((indexPost + "POST".length()), indexHTTP).trim();
				    	
				    	break;
				    	
				    }

				}
				
				
				//operación, first the split to see if is a wsaction with :
				scanner = new Scanner(stringBuffer.toString().replace(">", ">\n"));
				
				String operacion = "";
				// Putting each tag on its own line lets the first non-empty line after any SOAPENV
				// tag name the operation. A namespace prefix is dropped, so "<ns:getData>" gives
				// "GETDATA".
				boolean enHead = false;
				
				while (scanner.hasNextLine()) {
				    
					String line = scanner.nextLine();

				    int indexSoapenv = line.toUpperCase().replace("</", "<").indexOf("<SOAPENV");
				    
				    if(indexSoapenv == -1 && enHead && !(line.trim().equals(""))) {
				    

					    if(line.indexOf("xmlns=") > -1) {
					    	
					    	String tmp = line.trim().replace("<", "");
					    	tmp = tmp.replace(">", "");
					    	tmp = tmp.replace("/>", "");
					    	operacion = tmp.substring(0, tmp.indexOf(" ")).trim().toUpperCase();					    

					    }else if(line.indexOf(":") > -1){
					    	
					    	//wsaction
					    	String[] campos = line.split(":");
					    	operacion = campos[1].replace("/>", "").replace(">", "").trim().toUpperCase();
					    	
					    }else {
					    	
						    //element
					    	operacion = (line.replace("<", "").replace("/>", "").replace(">", "")).trim().toUpperCase();

					    }
				    	
					    // Only the first element after a SOAPENV tag decides the operation.
					    break;					    
					    
				    }else if(indexSoapenv > -1) {
				    	
				    	enHead = true;			    	
				    	
				    }
				    
				}
				
				scanner.close();
				//endOperacion
				
				
				//soap XML
				int index = stringBuffer.toString().toUpperCase().indexOf("<?XML");
				
				// The payload starts at the XML declaration, or at the envelope tag when there is
				// none, else right after the HTTP headers. Everything before it is dropped.
				if(index == -1){
					
					index = stringBuffer.toString().toUpperCase().indexOf("<SOAPENV");
					
				}
				if(index == -1){
					
					index = stringBuffer.indexOf("\r\n\r\n") + 4;
					
				}
				soapXml = stringBuffer.substring(index);	
				//endSoap XML
				
				ConfigurationFactory cf = new ConfigurationFactory();
				ConfigurationVO config = cf.getConfiguration(url, operacion);
				
				try{
	                
                    					
					outSoapXml = wsec.CallService(config.getURL(), soapXml, 
					config.getWsaTo(), config.getWsaAction(), //endpoint values, wsaTo, wsaAction, 
					config.getSaml1Property(), config.getStsURL(), config.getStsIssuer(),  //conf values 
					config.getStsPolicyName(), config.getStsRole(), config.getStsUserName(), //policy values
					config.getStsService(), config.getStsSecurityActor(), //action values
					config.getStsKeyStoreFilePath(), config.getStsKeyStorePass(), config.getStsKeyStoreCertAlias(), //cryptography
					config.getSslClientKeyStoreFilePath(), config.getSslClientKeyStorePass(), config.getSslClientKeyStoreCertAlias(),
					config.getSslTrustStoreFilePath(), config.getSslTrustStorePass()
					);
					
					ProxyLogger.log(outSoapXml);
					
				} catch (RequestSecurityTokenException re) {
					
					ProxyLogger.log(re);
					
					soapXml = "<>"; //no la usa

				} catch (RequestException re) {
					
					ProxyLogger.log(re);
					
					soapXml = "";

				}				

			}catch(IOException ioe){
	            				
				ProxyLogger.log(ioe);
				
				soapXml = "";				

			}               
			
			try{

				// The status line and headers come from wsec's last call. They are written even
				// when CallService threw and outSoapXml is still empty.
				byte[] statusLine = (wsec.getStatusLine() + "\r\n").getBytes();
				// The body gets three trailing CRLFs, which the Content-Length below counts, so a
				// 100-byte response is sent as 106.
				byte[] bytesLines = (outSoapXml + "\r\n\r\n\r\n").getBytes("UTF-8"); 
				
				//first line, status
				outToApia.write(statusLine, 0, statusLine.length);
				outToApia.flush();
			
				Header[] headers = wsec.getHeaders();
				
				// No headers when no call has completed yet, as after a failed CallService.
				for(int i = 0; headers != null && i < headers.length; i++) {	
					
					byte[] bytes;
					
					// The body is sent whole rather than chunked, so Transfer-Encoding is replaced
					// by a Content-Length for these bytes. All other headers are copied as
					// received.
					if(headers[i].getName().equalsIgnoreCase("Transfer-Encoding")) {
						
						bytes = ("Content-Length: " + bytesLines.length + "\r\n").getBytes();
						
					}else{
					
						bytes = (headers[i].getName() + ": " + headers[i].getValue() + "\r\n").getBytes();
					
					}
					
					outToApia.write(bytes, 0, bytes.length);

				}
				
				// A blank line ends the header block before the body.
				byte[] breakLine = "\r\n".getBytes();
				
				outToApia.write(breakLine, 0, breakLine.length);
				
				outToApia.write(bytesLines, 0, bytesLines.length);
				outToApia.flush();
											
			}catch(IOException io){
				
				ProxyLogger.log(io);
				
			}finally{
				
				try{
					
					if (client != null)
						client.close();
					
				} catch (IOException e) {
					
					ProxyLogger.log(e);
					
				}
				
			}
						
			//close the socket on the requestor
			outToApia.close();
			
			//close the ss, so the client receives the response (the request is already sent)
			sClient.close();

		}catch (IOException io){
			
			ProxyLogger.log(io);	
			
		}finally{
			
			// Also closed when the request failed on the way, so the requestor is not left waiting.
			try{
				
				sClient.close();
				
			} catch (IOException e) {
				
				ProxyLogger.log(e);
				
			}
			
		}

	}

}
