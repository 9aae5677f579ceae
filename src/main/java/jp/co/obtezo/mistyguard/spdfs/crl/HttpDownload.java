/*
 * Fetches a file over HTTP/1.1 through a hand-built socket exchange and saves the response body to
 * a local file, trying a second URL when the first fails. The five-argument download works in this
 * order: it picks the target or proxy host, opens the socket through SocketConnect with a bounded
 * wait, and writes the request from createRequest. It then reads the header with recvHeader,
 * checks the status code and copies the rest of the stream to disk. Failures that end the transfer
 * are logged through the shared oLog with a message looked up by an ERR_ code and return -1;
 * success returns 0.
 */
package jp.co.obtezo.mistyguard.spdfs.crl;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;

import jp.co.obtezo.mistyguard.spdfs.JniSPDFSLog;
import jp.co.obtezo.mistyguard.spdfs.SPDFErrorMessage;
import jp.co.obtezo.mistyguard.spdfs.SPDFSLogMessage;

public class HttpDownload
{
    // メンバ変数
    JniSPDFSLog oLog;                       // JNISPDFSログ
    SPDFErrorMessage errMsg;                // JNISPDFSエラーメッセージ

    public HttpDownload(JniSPDFSLog oLog)
    {
        // The log passed in is shared with the SocketConnect helper, which writes through
        // owner.oLog.
        this.oLog = oLog;
        this.errMsg = new SPDFErrorMessage();
    }

    // Http1.0
    final static int HTTP_10 = 0;

	// Http1.1
	final static int HTTP_11 = 1;

    /**
     * Tries the primary URL, and the secondary only if the primary returned non-zero. Both
     * attempts write to the same sSaveFile, so a secondary attempt that reaches the save step
     * reopens the file from empty. Returns 0 when either attempt succeeds, otherwise the
     * secondary's -1.
     */
    public int download(String sProxyUrl, String sPrimaryUrl, String sSecondaryUrl,
                        String sSaveFile, int nConnectTimeOut, int nReceiveTimeOut)
    {
        oLog.outputTrace(new SPDFSLogMessage("---- in  ----"));
        int httpDownLoadResult;
        httpDownLoadResult = download(sProxyUrl, sPrimaryUrl, sSaveFile, nConnectTimeOut, nReceiveTimeOut);
        if( httpDownLoadResult != 0 )
        {
            oLog.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(ERR_PRIMARY)));
            oLog.outputError(new SPDFSLogMessage("プライマリURL：" + sPrimaryUrl));
            httpDownLoadResult = download(sProxyUrl, sSecondaryUrl, sSaveFile, nConnectTimeOut, nReceiveTimeOut);
            if( httpDownLoadResult != 0 )
            {
                oLog.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(ERR_SECONDARY)));
            }
            // Logged whenever the primary failed, whether or not the secondary then succeeded.
            oLog.outputError(new SPDFSLogMessage("セカンダリURL：" + sSecondaryUrl));
        }
        oLog.outputTrace(new SPDFSLogMessage("---- out ----"));

        return httpDownLoadResult;
    }

    // エラーコード
    final static int ERR_URL               = 905970176;
    /**
     * Each ERR_ value is only a key passed to errMsg.getErrorMassage to fetch the logged text; the
     * caller of download only ever sees 0 or -1.
     */
    final static int ERR_PROXY             = 905970177;
    final static int ERR_CONNECT           = 905970178;
    final static int ERR_SEND_RECV         = 905970179;
    final static int ERR_FILE_NOT_FOUND    = 905970180;
    final static int ERR_FILE_WRITE        = 905970181;
    final static int ERR_RESPONSE          = 905970182;
    final static int ERR_PRIMARY           = 905970183;
    final static int ERR_SECONDARY         = 905970184;

    // CRL取得.
    public int download(String sProxyUrl, String sUrl, String sSaveFile, int nConnectTimeOut, int nReceiveTimeOut) 
    {
        oLog.outputTrace(new SPDFSLogMessage("---- in  ----"));
        oLog.outputTrace(new SPDFSLogMessage("ProxyUrl=" + ((sProxyUrl == null) ? "" : sProxyUrl)));
        oLog.outputTrace(new SPDFSLogMessage("Url=" + ((sUrl == null) ? "" : sUrl)));
        oLog.outputTrace(new SPDFSLogMessage("SaveFile=" + ((sSaveFile == null) ? "" : sSaveFile)));
        oLog.outputTrace(new SPDFSLogMessage("ConnectTimeOut=" + String.valueOf(nConnectTimeOut)));
        oLog.outputTrace(new SPDFSLogMessage("ReceiveTimeOut=" + String.valueOf(nReceiveTimeOut)));
        URL oProxyUrl = null;
        URL oUrl = null;
        InputStream iStream = null;
        OutputStream oStream = null;
        FileOutputStream ofStream = null;
        SocketConnect socketcon = null;
        Socket socket = null;

		// Every return inside this try still passes through the finally block, which closes
		// whatever file, streams and socket were opened so far.
		try{
            // URL分析	
            try {
                // An unparseable sUrl ends the call here, before any connection; this URL's host
                // and port are the connect target unless a proxy is configured.
                oUrl = new URL(sUrl);
            }
            catch (MalformedURLException exception) {
                oLog.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(ERR_URL)));
                return -1;
            }

            String sServer = oUrl.getHost();
			// getPort gives -1 when the URL names no port, which is replaced by 80 below.
			int nPort = oUrl.getPort();

            // プロキシURL分析	
            if( sProxyUrl != null && sProxyUrl.length() > 0 )
            {
                // A null or empty proxy string skips this block, so the socket goes straight to
                // the target host. If the proxy URL is malformed, the error is logged but the
                // download goes on against the target host and port, because new URL throws before
                // either assignment.
                try {
                    oProxyUrl = new URL(sProxyUrl);
                    sServer = oProxyUrl.getHost();
					nPort = oProxyUrl.getPort();
                }
                catch (MalformedURLException exception) {
                    oLog.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(ERR_PROXY)));
                }
            }
            // Example: a target URL with no explicit port and no proxy gives -1 here, so the
            // connection uses 80; a proxy URL with its own port replaces both host and port.
            if( nPort == -1 )
            {
                nPort = 80;
            }

            // 接続
            socketcon = new SocketConnect(this);
            // connect waits at most nConnectTimeOut milliseconds and returns null on timeout, on
            // interruption or when the connection attempt fails.
            if( (socket=socketcon.connect(sServer, nPort, nConnectTimeOut)) == null )
            {
                oLog.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(ERR_CONNECT)));
                return -1;
            }

            // ソケットからの読み込み，ソケットへの書き込み
            // ストリームをクローズすればsocketは自動的に閉じてくれる．
            String sRequest = "";
            try {
                // The socket stays owned by socketcon: these streams are closed in the finally
                // block, and socketcon.close() closes the socket itself.
                iStream = socket.getInputStream();
                oStream = socket.getOutputStream();
            }
            catch (IOException e ) {
                oLog.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(ERR_SEND_RECV)));
                return -1;
            }            

            // HTTPリクエスト送信
            try {
                // The whole sUrl, not just its path, goes into the request line, which is the
                // absolute form a proxy expects; the same line is sent when connecting straight to
                // the host.
                String sMsg = createRequest(sServer, nPort, sUrl);
                char sMsgc[] = sMsg.toCharArray();
                for( int i=0 ; i<sMsgc.length ; i++ )
                {
                    // Each char is written as its low 8 bits, one byte per write call, so the
                    // request goes out as single-byte characters.
                    oStream.write(sMsgc[i]&0xff);
                }
                oStream.flush();
                // Kept only for the dump logged when the status is not 200.
                sRequest = new String(sMsgc);
            }
            catch( IOException e )
            {
                oLog.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(ERR_SEND_RECV)));
                return -1;
            }

            // 受信のタイムアウトを設定
            try
            {
                // Set after the request is sent, so it bounds each later read in recvHeader and in
                // the body loop. A read that waits longer throws SocketTimeoutException, an
                // IOException, and the call ends with -1.
                socket.setSoTimeout(nReceiveTimeOut);
            }
            catch( SocketException e )
            {
                oLog.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(ERR_SEND_RECV)));
                return -1;
            }

            // HTTPヘッダ読み込み
            String sResponse = recvHeader(iStream);
            if( sResponse == null )
            {
                oLog.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(ERR_SEND_RECV)));
                return -1;
            }
            int i;
            String rcode = "";
            // The status code is the token between the first and second spaces of the header.
            // Example: 'HTTP/1.1 200 OK' gives i=8, j=12 and rcode '200', and a bare 'HTTP/1.1
            // 404' plus CRLFs has no second space, so the trimmed rest gives '404'. A header with
            // no space leaves rcode empty, which falls to the non-200 branch.
            if( (i=sResponse.indexOf(' ')) > 0 )
            {
                int j;
                if( (j=sResponse.indexOf(' ', i+1)) > 0 )
                {
                    rcode = sResponse.substring(i+1,j).trim();
                }
                else
                {
                    rcode = sResponse.substring(i+1).trim();
                }
            }

            // 404 gets its own message; any other code except 200, redirects included, is logged
            // with both the request and the response dumped.
            if( rcode.compareTo("404") == 0 )
            {
                oLog.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(ERR_FILE_NOT_FOUND)));
                return -1;
            }
            if( rcode.compareTo("200") != 0 )
            {
                oLog.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(ERR_RESPONSE)));
                oLog.outputTrace(new SPDFSLogMessage("\n"
                                                    + "-------------------- HTTP Request Dump!! --------------------\n"
                                                    + sRequest
                                                    + "-------------------- HTTP Response Dump!! --------------------\n"
                                                    + sResponse));
                return -1;
            }

			try {
				// Opened only after a 200 status, so an attempt that fails earlier leaves an
				// existing sSaveFile untouched; from here on the file is truncated and rewritten.
				ofStream = new FileOutputStream(sSaveFile);
			}
			catch( FileNotFoundException e ) {
                oLog.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(ERR_FILE_WRITE)));
                return -1;
			}
            // The body is everything the server sends after the header until it closes the stream,
            // which the Connection: close request header asks for; bytes are copied one read and
            // one write at a time.
            while(true)
            {
				int c = -1;
			
				// 内容を読み取る
				try {
					c = iStream.read();
				}
                catch( IOException e)
                {
                    oLog.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(ERR_SEND_RECV)));
                    return -1;
                }

                // End of stream is the normal way out of the loop and leads to the return 0 below.
                if( c == -1 )
                {
					break;
                }

                // ファイルを出力する
                try
                {
                    ofStream.write(c);
                }
                catch( IOException e )
                {
                    oLog.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(ERR_FILE_WRITE)));
                    return -1;
                }
            }
        }
        finally{
            // Closes the file first, then both socket streams, then the socket through socketcon;
            // an IOException here is swallowed, so the result set in the try is kept.
            try {
                if( ofStream != null ) {
                    ofStream.close();
                    ofStream = null;
                }
                if( oStream != null ) {
                    oStream.close();
                    oStream = null;
                }
                if( iStream != null ) {
                    iStream.close();
                    iStream = null;
                }
                socket = null;
                if( socketcon != null ) {
                    socketcon.close();
                    socketcon = null;
                }
            }
            catch (IOException e) {}

            oLog.outputTrace(new SPDFSLogMessage("---- out ----"));
        }

        // Reached only when the body loop hits end of stream.
        return 0;
    }

    // リクエストメッセージ作成
    protected String createRequest(String host, int port, String path)
    {
        oLog.outputTrace(new SPDFSLogMessage("---- in  ----"));
        String request = "";
        // HTTP_11 makes the request line read HTTP/1.1 and adds Connection: close, so the server
        // ends the stream after the body, which is what the body loop in download waits for.
        int ver = HTTP_11;

        // Example: host h, port 80 and path P give 'GET P HTTP/1.1', 'User-Agent:
        // HttpDownload.java', 'Host: h:80' and 'Connection: close', each ending in CRLF, then an
        // empty line. When a proxy is used, host and port are the proxy's, so the Host header
        // names the proxy.
        request = "GET " + path + " HTTP/1." + String.valueOf(ver) + "\r\n";
        request += "User-Agent: HttpDownload.java\r\n";
        request += "Host: " + host + ":" + String.valueOf(port) + "\r\n";
        if( ver == HTTP_11 )
            request += "Connection: close\r\n";
        request += "\r\n";
        
        oLog.outputTrace(new SPDFSLogMessage("---- out ----"));
        return request;
    }

    // レスポンスヘッダ受信
    protected String recvHeader(InputStream iStream)
    {
        oLog.outputTrace(new SPDFSLogMessage("---- in  ----"));
        String response = "";
        
        try
        {
            // Starts at 1024 chars and doubles whenever full, so only memory limits the header
            // size; example: the 1025th byte triggers a copy into a 2048-char array.
            char buffer[] = new char[1024];
            int cnt = 0;
            for( ; ; )
            {
                // システム依存の終端
                // WindowsなどではGetlineの終端はCR+LF
                // Unix系はLF
                // MacではCR
                // よって、以下での終端はLFまたはCR+LFとする
                int c;
            
                // 内容を読み取る
                if( (c=iStream.read()) == -1 )
                {
                    break;
                }
                
                if( cnt == buffer.length )
                {
                    char grown[] = new char[cnt * 2];
                    System.arraycopy(buffer, 0, grown, 0, cnt);
                    buffer = grown;
                }
                // Each byte read becomes one char, so the header text is taken as single-byte
                // characters.
                buffer[cnt++] = (char)c;
                // Stops at the blank line that ends the header: either the last four chars are CR
                // LF CR LF, or the last two are LF LF (CR LF LF also matches). Stopping here
                // leaves the body unread in iStream for download to copy.
                if( buffer[cnt-1] == '\n' && cnt >= 4 &&
                  ( (buffer[cnt-4] == '\r' && buffer[cnt-3] == '\n' &&
                     buffer[cnt-2] == '\r') ||
                    buffer[cnt-2] == '\n' ) )
                {
                   break;
                }
            }
            // If the stream ends before the blank line, whatever was read is still returned as the
            // header.
            response += String.valueOf(buffer, 0, cnt);
        }
        catch( Exception e ) 
        {
            // Any exception, a receive timeout included, becomes null, which download reports as a
            // send/receive error.
            return null;
        }
        finally {
            oLog.outputTrace(new SPDFSLogMessage("---- out ----"));
        }
        
        return response;
    }
    
    // Socket接続用クラス
    // タイムアウト付きでSocket接続をする
    static class SocketConnect extends Thread 
    {
        /**
         * Runs the blocking Socket constructor on its own thread, so the caller can stop waiting
         * after a timeout; each instance serves one connection, since Thread.start may be called
         * only once.
         */
        String server;
        int port;
        /**
         * run sets connected once the socket exists; connect sets auto_close when it gives up,
         * telling run to close a socket that arrives too late.
         */
        boolean connected;
        boolean auto_close;
        Socket socket;
        /**
         * Used only for its log.
         */
        final HttpDownload owner;

        // コンストラクタ
        SocketConnect(HttpDownload owner)
        {
            this.owner = owner;
            connected = false;
            auto_close = false;
            socket = null;
        }

        // Socket接続が確立するか、タイムアウトが発生するするまで待つ
        // 接続確立成功の場合は接続されたSocketを、
        // 失敗の場合はnullを返す
        public Socket connect(String server, int port, int timeout)
        {
            owner.oLog.outputTrace(new SPDFSLogMessage("---- in  ----"));
            this.server = server;
            this.port = port;
            
            try {
                try {
                    // join(timeout) returns when run finishes or after timeout milliseconds,
                    // whichever comes first, so a failed attempt that ends run early also ends the
                    // wait early. A timeout of 0 makes join wait without limit.
                    start();
                    join(timeout);
                }
                catch( InterruptedException ex)
                {
                    auto_close = true;
                    return null;
                }
                
                synchronized( this ) {
                    // Not connected here means the attempt either failed or is still running;
                    // auto_close makes run close the socket if it succeeds later, so the caller
                    // never gets it.
                    if( !connected )
                    {
                        auto_close = true;
                        return null;
                    }
                }
            }
            finally {
                owner.oLog.outputTrace(new SPDFSLogMessage("---- out ----"));
            }
            // When connected is true, run assigned socket before setting the flag, so this returns
            // the open socket.
            return socket;
        }

        // 自発的Socketクローズ
        public void close()
        {
            owner.oLog.outputTrace(new SPDFSLogMessage("---- in  ----"));
            // A second call does nothing, since socket is nulled after closing; close errors are
            // ignored.
            if( socket != null )
            {
                try {
                    socket.close();
                    socket = null;
                } 
                catch (Exception ex) {
                }
            }
            owner.oLog.outputTrace(new SPDFSLogMessage("---- out ----"));
        }

        // thread 実体    
        public void run() 
        {
            try {
                // Exceptions from the connection attempt are swallowed, leaving connected false,
                // so connect returns null.
                socket = new Socket(server, port);
                synchronized( this ) {
                    connected = true;
                }
            } 
            catch (Exception ex) {
            }
            finally {
                // Runs after both success and failure; after a late success, once connect has
                // given up, this closes the new socket.
                synchronized( this ) {
                    if( auto_close )
                    {
                        close();
                    }
                }
            }
        }
    }

}
