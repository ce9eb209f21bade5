// Stand-in for Firebase's component factory.
package app.components;

import app.registry.ComponentRequest;

public interface ComponentProvider {
    Object getComponents(ComponentRequest request);
}
