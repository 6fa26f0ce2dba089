// Stand-in for syntaxphoenix's syntaxapi (com.syntaxphoenix.syntaxapi): a random number source.
package com.syntaxphoenix.syntaxapi.random;

import java.util.Random;

public class RandomNumberGenerator extends Random {
}
