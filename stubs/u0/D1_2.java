// Stand-in for an ads SDK internal: the info type in o00's signature.
package u0;

public final class D1_2 {
}
