// Part of the stand-in server (see StubServer): the school open API's calls, by name.
package stubserver;

class SchoolCalls {

    static void register(SchoolApi api, Store store) {
    }
}
