package com.facebook;

/** Stand-in for the Facebook SDK's GraphResponse: passed along with the answer, holds nothing here. */
public class GraphResponse {
}
