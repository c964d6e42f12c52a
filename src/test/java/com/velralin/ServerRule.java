package com.velralin;

import auctionserver.AuctionServer;

import org.junit.rules.ExternalResource;

/**
 * The stand-in auction server, fresh from its seed data for each test, where R.string.base points.
 */
public class ServerRule extends ExternalResource {

    public AuctionServer server;

    @Override
    protected void before() throws Throwable {
        server = AuctionServer.start(AuctionServer.PORT);
    }

    @Override
    protected void after() {
        server.stop();
    }
}
