/*
 * Package-private empty class with no members or behaviour of its own.
 */
package com.belnevio.connectivity;

final class ScorpionOnlyTransport {}
