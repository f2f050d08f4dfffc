package runtime

typealias DeliveryContext = u6.TransportContext
