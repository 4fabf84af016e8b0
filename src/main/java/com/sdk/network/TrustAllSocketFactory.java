/*
 * SSLSocketFactory that lazily builds one TLS SSLContext per instance and forwards each
 * socket-creation call to that context's own factory. The context is made on the first
 * createSocket call, so a failure to obtain or initialize it surfaces there as an IOException
 * rather than in the constructor. Equality and hashing depend only on the class, so all plain
 * instances compare equal.
 */
package com.sdk.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

class TrustAllSocketFactory extends SSLSocketFactory
{
    /**
     * Null until the first socket is requested; getSslContext fills it then and reuses it on later
     * calls.
     */
    private SSLContext sslContext = null;

    public TrustAllSocketFactory()
    {

    }

    private SSLContext getSslContext() throws IOException
    {
        if (this.sslContext == null)
        {
            this.sslContext = createTrustAllContext();
        }
        return sslContext;
    }

    private static SSLContext createTrustAllContext() throws IOException
    {
        SSLContext result;
        try
        {
            result = SSLContext.getInstance("TLS");
            // All three arguments are null, so the context uses the platform's default key
            // managers, trust managers and source of randomness.
            result.init(null, null, null);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Failures from getInstance or init are rethrown as IOException, the checked type the
            // createSocket methods declare, carrying only the original message.
            throw new IOException(e.getMessage());
        }
        return result;

    }

    @Override
    public Socket createSocket(Socket socket, String host,
            int port, boolean autoClose) throws IOException,
            UnknownHostException
    {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        return this.getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public boolean equals(Object o)
    {
        // Compares the exact runtime class, so a subclass instance never equals this one, while
        // any two plain instances do.
        return o != null && o.getClass().equals(TrustAllSocketFactory.class);
    }

    @Override
    public int hashCode()
    {
        // A single value for the class, consistent with equals treating all instances alike.
        return TrustAllSocketFactory.class.hashCode();
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return null;
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException,
            UnknownHostException
    {
        return this.getSslContext().getSocketFactory().createSocket(host, port);
    }



    @Override
    public Socket createSocket(InetAddress addr, int port)
            throws IOException
    {
        return this.getSslContext().getSocketFactory().createSocket(addr, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddr,
            int localPort) throws IOException, UnknownHostException
    {

        return this.getSslContext().getSocketFactory().createSocket(host, port, localAddr, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
            InetAddress localAddr, int localPort) throws IOException
    {
        return this.getSslContext().getSocketFactory().createSocket(address, port, localAddr, localPort);
    }
}
