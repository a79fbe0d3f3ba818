// Stand-in for the Zendesk core SDK's zendesk.core.AnonymousIdentity (SDK not served).
package zendesk.core;

public class AnonymousIdentity implements Identity {
}
