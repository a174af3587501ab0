// Stand-in for the BidMachine SDK's AuctionResult: the won auction of a pre-bid.
package io.bidmachine.models;

public class AuctionResult {
}
